/*
 * Wraps the hockey server's REST API in a lazily created singleton that shares one Jersey client
 * backed by a pooled Apache HTTP connector. Each call follows the same pattern: note the start
 * time, send one request, close the response in a finally block, then add the elapsed milliseconds
 * to the latency averages. Request failures are caught rather than thrown, and show up as false,
 * null or a bare latency, with the reason left in lastErrorMessage. Every call except ping treats
 * only status 200 as success and resets that message to empty when it succeeds.
 */
package com.caldalix.hockeyclient;

import com.caldalix.hockey.HockeyPlayer;
import com.caldalix.hockeycommon.Configuration;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.PlayerProxy;
import com.caldalix.hockeycommon.WebSocketStatsProxy;
import com.caldalix.hockeycommon.helpers.AverageDurationHelper;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;

import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.util.TimeValue;
import org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider;
import org.glassfish.jersey.apache5.connector.Apache5HttpClientBuilderConfigurator;
import org.glassfish.jersey.client.ClientConfig;
import org.joml.Vector3f;

public class HockeyClientREST {

	/**
	 * Read once, when the singleton is built, before the constructor body runs, so every target
	 * below uses this value.
	 */
	private String baseUrl = Configuration.getInstance().getBaseUrlREST();

	/**
	 * Shared by the fixed targets and by the per-call targets built for templated paths; cleanup
	 * closes it.
	 */
	private Client client;
	private WebTarget targetPlayerList;
	private WebTarget targetNameList;
	private WebTarget targetPlayerUpdate;
	private WebTarget targetPlayerLogin;
	private WebTarget targetGameSync;
	private WebTarget targetServerPing;
	private WebTarget targetServerStats;
	/**
	 * Empty after a successful call, otherwise "Error: " followed by the status code or exception
	 * message; all methods share it, so read it right after the call it belongs to.
	 */
	private String lastErrorMessage;

	/**
	 * Receives the duration in milliseconds of every request, failed ones included.
	 */
	private AverageDurationHelper latencies;

	/**
	 * Volatile is what makes the double-checked locking below work: without it another thread
	 * could see a reference to a partly constructed client.
	 */
	private static volatile HockeyClientREST instance = null;

	public final static HockeyClientREST getInstance() {
		// The outer check skips the lock once the instance exists; the inner one stops two threads
		// that both passed the outer check from building two clients.
		if (instance == null) {
			synchronized (HockeyClientREST.class) {
				if (instance == null) {
					instance = new HockeyClientREST();
				}
			}
		}
		return instance;
	}

	/**
	 * client.close() closes all TCP connections used by the client
	 */
	public void cleanup() {
		// After this, further requests fail, because every target was created from this client;
		// those failures land in lastErrorMessage like any other.
		if (client != null)
			client.close();
	}

	public AverageDurationHelper getLatencies() {
		return latencies;
	}

	public String getLastErrorMessage() {
		return this.lastErrorMessage;
	}

	/**
	 * Constructor
	 */
	private HockeyClientREST() {
		// Up to 200 pooled connections in all, and up to 100 to any single host and port, so the
		// server route can take 100 at once.
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		connectionManager.setMaxTotal(200); // Max total connections
		connectionManager.setDefaultMaxPerRoute(100); // Max connections per route
		// Fast eviction: close connections idle for more than 60 seconds
		connectionManager.closeIdle(TimeValue.ofSeconds(60));

		// Configure HttpClient to use the custom connection manager
		Apache5HttpClientBuilderConfigurator httpClientConfigurator = builder -> builder
				.setConnectionManager(connectionManager)
				.setDefaultHeaders(List.of(new BasicHeader("Connection", "keep-alive")))
				.setKeepAliveStrategy((response, context) -> {
					// Keep connections alive for 20 seconds
					return TimeValue.ofSeconds(20);
				})
				// Evict idle connections and clients with expired or idle connections after 30
				// seconds
				.evictIdleConnections(TimeValue.ofSeconds(30));
		// Jersey client configuration with Apache Connector Provider
		ClientConfig config = new ClientConfig();
		// Replaces Jersey's default connector, so the configurator registered next shapes the
		// HttpClient that actually sends the requests.
		config.connectorProvider(new Apache5ConnectorProvider());
		config.register(httpClientConfigurator);
		// Create Jersey client with the configured Apache HttpClient
		client = ClientBuilder.newClient(config);

		// Starts empty so getLastErrorMessage never returns null before the first call.
		lastErrorMessage = "";

		// Fixed paths get their target once here and reuse it; paths with a name in them are built
		// per call.
		targetPlayerUpdate = client.target(baseUrl + "/player/update");
		targetPlayerLogin = client.target(baseUrl + "/player/login");
		targetGameSync = client.target(baseUrl + "/game/sync");
		targetPlayerList = client.target(baseUrl + "/players");
		targetNameList = client.target(baseUrl + "/players/names");
		targetServerPing = client.target(baseUrl + "/server/ping");
		targetServerStats = client.target(baseUrl + "/server/stats");

		latencies = new AverageDurationHelper();
	}

	/**
	 * Send the player position to the server
	 * 
	 * @param hockeyPlayer the player to send
	 * @return true if it succeeds
	 */
	public boolean pushPlayer(HockeyPlayer hockeyPlayer) {
		// Taken before the request, so the measured latency also includes connection setup and
		// serialization.
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			response = targetPlayerUpdate.request()
					.post(Entity.entity(hockeyPlayer.toJson(), MediaType.APPLICATION_JSON_TYPE));
			// Any other status, even another 2xx, counts as failure.
			if (response.getStatus() == 200) {
				lastErrorMessage = "";
				success = true;
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			// Jersey reports connection and processing failures as RuntimeExceptions, so catching
			// them turns network problems into a false return.
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			// Closing releases the pooled connection for reuse.
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		// Recorded on failure too, so timeouts raise the average.
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Same flow as pushPlayer, but posts the toJsonString form of the player to the login
	 * endpoint.
	 */
	public boolean login(HockeyPlayer hockeyPlayer) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			response = targetPlayerLogin.request()
					.post(Entity.entity(hockeyPlayer.toJsonString(), MediaType.APPLICATION_JSON_TYPE));
			if (response.getStatus() == 200) {
				lastErrorMessage = "";
				success = true;
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Success means the server answered 200 for this name; the body is read, but only the status
	 * decides the result.
	 */
	public boolean checkLogin(@NotNull String name) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			// resolveTemplate fills the {name} segment and percent-encodes the value, so a name
			// such as "a b" still forms one path segment.
			WebTarget targetGet = client.target(baseUrl + "/player/{name}").resolveTemplate("name", name);
			response = targetGet.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				PlayerProxy player = response.readEntity(PlayerProxy.class);
				lastErrorMessage = "";
				success = true;
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
				System.out.println(lastErrorMessage);
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
			System.out.println(lastErrorMessage);
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Fetches the named player from the server and, on 200, writes only its x, y and z into the
	 * vector from getPosition and sets its side.
	 */
	public boolean getRemotePlayer(HockeyPlayer hockeyPlayer) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			WebTarget targetGet = client.target(baseUrl + "/player/{name}").resolveTemplate("name", hockeyPlayer.getName());
			response = targetGet.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				PlayerProxy player = response.readEntity(PlayerProxy.class);
				// Copie uniquement la position dans hockeyPlayer
				Vector3f pos = hockeyPlayer.getPosition();
				pos.x = player.getX();
				pos.y = player.getY();
				pos.z = player.getZ();
				hockeyPlayer.setSide(player.getSide());
				lastErrorMessage = "";
				success = true;
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Logging out is the same request as deleting the player by name.
	 */
	public boolean logout(String name) {
		return deletePlayer(name);
	}

	public boolean deletePlayer(HockeyPlayer player) {
		return deletePlayer(player.getName());
	}

	/**
	 * Sends DELETE to /player/{name}; true only for a 200 reply.
	 */
	public boolean deletePlayer(String name) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			WebTarget targetGet = client.target(baseUrl + "/player/{name}").resolveTemplate("name", name);
			response = targetGet.request().delete();
			if (response.getStatus() == 200) {
				lastErrorMessage = "";
				success = true;
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Get the other players from the server
	 * 
	 * @return the list of players, or null on failure
	 */
	public List<PlayerProxy> getPlayerList() {
		long begin = System.currentTimeMillis();
		// Stays null on any failure, so null means the call failed while an empty list means the
		// server has no players.
		List<PlayerProxy> list = null;
		Response response = null;
		try {
			response = targetPlayerList.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				list = response.readEntity(new GenericType<List<PlayerProxy>>() {
				});
				lastErrorMessage = "";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return list;
	}

	/**
	 * Same as getPlayerList but asks for names only; null again marks failure.
	 */
	public List<String> getPlayerNamesList() {
		long begin = System.currentTimeMillis();
		List<String> list = null;
		Response response = null;
		try {
			response = targetNameList.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				list = response.readEntity(new GenericType<List<String>>() {
				});
				lastErrorMessage = "";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return list;
	}

	/**
	 * Asks the server to pair name1 with name2 and returns the game it replies with, or null when
	 * there is none.
	 */
	public GameProxy gameConnectionRequest(String name1, String name2) {

		System.out.println(name1 + " tries to connect to " + name2);
		long begin = System.currentTimeMillis();
		GameProxy game = null;
		Response response = null;
		try {
			WebTarget targetGet = client
					.target(baseUrl + "/game/connectionrequest/{name1}/{name2}")
					.resolveTemplate("name1", name1).resolveTemplate("name2", name2);
			response = targetGet.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				game = response.readEntity(GameProxy.class);
				lastErrorMessage = "";
			} else if (Response.Status.CONFLICT.getStatusCode() == response.getStatus()) {
				// A 409 reply is reported as the other player already being in a game, e.g. "bob
				// is already playing with another player" for name2 "bob".
				lastErrorMessage = name2 + " is already playing with another player";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		// Logs the outcome; the caller gets the same null or game either way.
		if (game == null) {
			System.out.println("gameConnectionRequest: game not found");
		} else {
			System.out.println("gameConnectionRequest: found game " + game.toJsonString());
		}
		return game;
	}

	/**
	 * Unlike deletePlayer this uses a GET on the game path; true only for a 200 reply.
	 */
	public boolean disconnect(String name) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			WebTarget targetGet = client.target(baseUrl + "/game/disconnect/{name}").resolveTemplate("name", name);
			response = targetGet.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				success = true;
				lastErrorMessage = "";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * syncGame sends a game to the server, and refreshes the game variable
	 * 
	 * @param clientGame the game to send and refresh
	 * @return true if it succeeds
	 */
	public boolean syncGame(GameProxy clientGame) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		Response response = null;
		try {
			WebTarget targetPost = client.target(baseUrl + "/game/sync");
			response = targetPost.request()
					.post(Entity.entity(clientGame.toJsonString(), MediaType.APPLICATION_JSON_TYPE));
			if (response.getStatus() == 200) {
				GameProxy serverGame = response.readEntity(GameProxy.class);
				// On 200 the server's reply is applied to the caller's object through copyAll
				// instead of being returned, so callers keep their own reference.
				clientGame.copyAll(serverGame);
				success = true;
				lastErrorMessage = "";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		return success;
	}

	/**
	 * Measures a round trip only: the status code is not examined, and the elapsed time is
	 * returned even when the request threw, e.g. begin 1000 and end 1042 give 42.
	 */
	public long ping() {
		long begin = System.currentTimeMillis();
		Response response = null;
		try {
			response = targetServerPing.request().header("Connection", "keep-alive").get();
		} catch (RuntimeException e) {
			lastErrorMessage = "HockeyClientREST.ping() error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		long latency = end - begin;
		latencies.addMeasure(latency);
		return latency;
	}

	/**
	 * Returns the server's statistics on 200, or null on any other status or error, with the
	 * reason in lastErrorMessage.
	 */
	public WebSocketStatsProxy getServerStats() {
		long begin = System.currentTimeMillis();
		WebSocketStatsProxy stats = null;
		Response response = null;
		try {
			response = targetServerStats.request().header("Connection", "keep-alive").get();
			if (response.getStatus() == 200) {
				stats = response.readEntity(WebSocketStatsProxy.class);
				lastErrorMessage = "";
			} else {
				lastErrorMessage = "Error: " + response.getStatus();
			}
		} catch (RuntimeException e) {
			lastErrorMessage = "Error: " + e.getMessage();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		long end = System.currentTimeMillis();
		latencies.addMeasure(end - begin);
		if (stats == null) {
			System.out.println("failed to get server stats");
		}
		return stats;
	}

}
