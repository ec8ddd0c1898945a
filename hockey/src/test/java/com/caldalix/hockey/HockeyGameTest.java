/*
 * Runs the real game once for the whole class and checks it in a fixed order, each test relying on
 * the state the earlier ones left. Tests 5 to 7 build their own puck but use the running game's
 * window and SoundManager, whose sound sources the game registered.
 */
package com.caldalix.hockey;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.caldalix.hockey.gui.ScoreGui;
import com.caldalix.hockeyclient.HockeyClientREST;
import com.caldalix.hockeycommon.config.GameState;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.zenmero.engine.Window;
import org.zenmero.engine.sound.SoundManager;

/**
 * The game as main starts it, with no server: the offline jobs, then the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HockeyGameTest {

    private static HockeyGame game;

    @BeforeAll
    static void start() {
        game = GameRun.start();
    }

    @Test
    @Order(1)
    void startsHumanVersusBotOnTheLoginScreen() {
        Window window = game.getWindow();
        // Width and height come from the framebuffer size that Window reads after showing the
        // window.
        assertEquals(1024, window.getWidth());
        assertEquals(768, window.getHeight());
        assertTrue(window.isDisplayGUI());
        assertEquals(GLFW_CURSOR_NORMAL, glfwGetInputMode(window.getWindowHandle(), GLFW_CURSOR));
        assertTrue(game.getLoginGui().isVisible());
        assertTrue(game.getGameProxy().isOffline());
        assertInstanceOf(HumanPlayer.class, game.getPlayer1());
        assertEquals("Bot 2", game.getPlayer2().getName());
    }

    @Test
    @Order(2)
    void pingsFeedTheLatencyAndFailWithoutStoppingTheGame() {
        // With no server, each ping fails. The test waits for two recorded calls, and waitFor
        // fails at once if the game thread has died.
        GameRun.waitFor(() -> HockeyClientREST.getInstance().getLatencies().getNumberOfCalls() >= 2);
        assertTrue(HockeyClientREST.getInstance().getLastErrorMessage().startsWith("HockeyClientREST.ping() error"));
    }

    @Test
    @Order(3)
    void botsPlayWhileTheLoginScreenIsShown() {
        game.newGame(GameMode.BOT_VERSUS_BOT, GameState.OFFLINE);
        Vector3f home = new Vector3f(game.getPuck().getPosition());
        long updates = game.getEngine().getUpsStats().getNumberOfCalls();

        // A moving puck and a growing update count show that play goes on while the login screen
        // is visible; a positive average frame time shows that frames were drawn.
        GameRun.waitFor(() -> game.getPuck().getPosition().distance(home) > 0.1f);
        assertTrue(game.getLoginGui().isVisible());
        assertTrue(game.getEngine().getUpsStats().getNumberOfCalls() > updates);
        assertTrue(game.getEngine().getFpsStats().getAverageDuration() > 0);
    }

    @Test
    @Order(4)
    void gameModeHoldsTheCursorAndAnEmptyGuiModeShowsTheLoginScreen() {
        Window window = game.getWindow();
        // Leaving GUI mode disables the cursor. Hiding the login screen and then entering GUI mode
        // leaves it with no screen, and the game answers by showing the login screen again.
        window.setDisplayGUI(false);
        game.getLoginGui().setVisible(false);
        assertEquals(GLFW_CURSOR_DISABLED, glfwGetInputMode(window.getWindowHandle(), GLFW_CURSOR));

        window.setDisplayGUI(true);
        assertEquals(GLFW_CURSOR_NORMAL, glfwGetInputMode(window.getWindowHandle(), GLFW_CURSOR));
        GameRun.waitFor(() -> game.getLoginGui().isVisible());
    }

    /**
     * A puck with a human on side 1 and a bot on side 2, beside the game's.
     */
    private static HockeyPuck newPuck() {
        ScoreGui score = new ScoreGui(null, null);
        HockeyPuck puck = new HockeyPuck(score);
        HumanPlayer human = new HumanPlayer(1, puck);
        BotPlayer bot = new BotPlayer(2, puck);
        score.setPlayer1(human);
        score.setPlayer2(bot);
        puck.setPlayer1(human);
        puck.setPlayer2(bot);
        puck.home(0);
        return puck;
    }

    @Test
    @Order(5)
    void aStrikerHitsThePuckAndStopsOnIt() {
        HockeyPuck puck = newPuck();
        HockeyPlayer human = puck.getPlayer1();
        human.setMaxAttackSpeed(10);

        // The striker moves from x 1.4 to 0.9 in one call and hits: the puck leaves along -x at
        // the maximum attack speed of 10, and the striker is held at x 1.15.
        assertTrue(human.checkCollisionWithPuck(new Vector3f(1.4f, 1.15f, 0), new Vector3f(0.9f, 1.15f, 0), 20));
        assertEquals(-1, puck.getDirection().x, 1e-6);
        assertEquals(10, puck.getSpeed(), 1e-6);
        assertEquals(1.15f, human.getPosition().x, 1e-5);

        // The same move at z 0.5 misses, so the striker goes all the way to x 1.3.
        assertFalse(human.checkCollisionWithPuck(new Vector3f(1.4f, 1.15f, 0.5f), new Vector3f(1.3f, 1.15f, 0.5f), 20));
        assertEquals(1.3f, human.getPosition().x, 1e-6);

        // A slow striker closing in on a resting puck hits it too.
        puck.setPosition(1, 1.15f, 0);
        puck.setSpeed(0);
        // Moving 0.03 toward a resting puck at x 1 sends it along -x at speed 1.5.
        assertTrue(human.checkCollisionWithPuckV2(new Vector3f(1.17f, 1.15f, 0), new Vector3f(1.14f, 1.15f, 0), 20));
        assertEquals(-1, puck.getDirection().x, 1e-6);
        assertEquals(1.5f, puck.getSpeed(), 1e-5);
    }

    @Test
    @Order(6)
    void wallsBounceThePuckWithASound() {
        HockeyPuck puck = newPuck();
        puck.setPosition(0.5f, 1.15f, 0.8f);
        puck.setDirection(new Vector3f(0, 0, 1));
        puck.setSpeed(2);

        // Speed 2 over 100 milliseconds is 0.2 of travel. The puck bounces back to z 0.7 with its
        // z direction reversed, and the table sound plays.
        puck.input(game.getWindow(), null, 100, false);

        assertEquals(0.7f, puck.getPosition().z, 1e-5);
        assertEquals(-1, puck.getDirection().z);
        assertTrue(SoundManager.getInstance().getSoundSource("puck-table").isPlaying());

        // Beside the goal mouth the end wall bounces it too.
        puck.setPosition(1.7f, 1.15f, 0.6f);
        puck.setDirection(new Vector3f(1, 0, 0));
        puck.setSpeed(2);
        // At z 0.6 the end wall bounces the puck from x 1.7 back to 1.6.
        puck.input(game.getWindow(), null, 100, false);
        assertEquals(1.6f, puck.getPosition().x, 1e-5);
        assertEquals(-1, puck.getDirection().x);
    }

    @Test
    @Order(7)
    void aGoalSendsThePuckBackToTheLosersSideWithAWinOrLoseSound() {
        HockeyPuck puck = newPuck();

        puck.setPosition(-1.7f, 1.15f, 0.1f);
        puck.setDirection(new Vector3f(-1, 0, 0));
        puck.setSpeed(2);
        // At z 0.1 the puck enters the goal at -x: it is reset to rest at x -1 and player1-win
        // plays. The goal at +x mirrors this, with player1-lose.
        puck.input(game.getWindow(), null, 100, false);
        assertEquals(new Vector3f(-1, 1.15f, 0), puck.getPosition());
        assertEquals(0, puck.getSpeed());
        assertTrue(SoundManager.getInstance().getSoundSource("player1-win").isPlaying());

        puck.setPosition(1.7f, 1.15f, -0.1f);
        puck.setDirection(new Vector3f(1, 0, 0));
        puck.setSpeed(2);
        puck.input(game.getWindow(), null, 100, false);
        assertEquals(new Vector3f(1, 1.15f, 0), puck.getPosition());
        assertTrue(SoundManager.getInstance().getSoundSource("player1-lose").isPlaying());
    }

    @Test
    @Order(8)
    void closingTheWindowStopsThePingAndClosesTheClients() throws InterruptedException {
        // The REST client's pool evicts idle connections on a thread of its own.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("idle-connection-evictor")));
        // This test runs last because it closes the window. The evictor thread is seen before
        // closing, so its end afterwards shows that the client was closed.
        GameRun.close();

        // GameRun.close has waited for main to return, so the ping thread must already be gone.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ping")));
        GameRun.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("idle-connection-evictor")));
        HockeyClientREST.getInstance().ping();
        assertTrue(HockeyClientREST.getInstance().getLastErrorMessage().contains("closed"));
    }
}
