/*
 * Runs an air hockey match as the engine's application logic: main builds the single instance and
 * hands it to an Engine, which then calls init once, input and update on each tick, and cleanup at
 * exit. init loads the scene, the table, the puck, four candidate players (human, two bots,
 * remote) and three GUI panels, then starts a human-versus-bot game. newGame chooses which two
 * candidates are active and rewires the puck, settings panel, score panel and camera to that pair.
 * While the GUI is displayed, input and update return early unless both active players are bots,
 * so only a bot-versus-bot match keeps playing behind the menus.
 */
package com.caldalix.hockey;

import static org.lwjgl.glfw.GLFW.*;

import com.caldalix.hockey.gui.LoginGui;
import com.caldalix.hockey.gui.ScoreGui;
import com.caldalix.hockey.gui.SettingsGui;
import com.caldalix.hockeyclient.HockeyClientREST;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.WebSocketStatsProxy;
import com.caldalix.hockeycommon.config.GameState;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.zenmero.engine.Engine;
import org.zenmero.engine.IAppLogic;
import org.zenmero.engine.MouseInput;
import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Camera;
import org.zenmero.engine.scene.Entity;
import org.zenmero.engine.scene.Fog;
import org.zenmero.engine.scene.ModelLoader;
import org.zenmero.engine.scene.Scene;
import org.zenmero.engine.scene.SkyBox;
import org.zenmero.engine.scene.lights.AmbientLight;
import org.zenmero.engine.scene.lights.DirLight;
import org.zenmero.engine.scene.lights.SceneLights;
import org.zenmero.engine.sound.SoundListener;
import org.zenmero.engine.sound.SoundManager;

public class HockeyGame implements IAppLogic {

    /**
     * Applied to mouse displacement before conversion to radians, so a displacement of 50 turns
     * the camera by 5 degrees.
     */
    private static final float MOUSE_SENSITIVITY_ROTATION = 0.1f;

    /**
     * Camera travel per elapsed millisecond; a 16 ms tick moves the camera 0.08 units.
     */
    private static final float MOVEMENT_SPEED = 0.005f;

    private Window window;

    private Scene scene;

    private Render render;

    private Entity fioleEntity;

    private Table table;

    private HockeyPuck puck;

    /**
     * The active pair set by newGame; each always refers to one of the four candidate player
     * fields below, never a separate object.
     */
    private HockeyPlayer player1;

    private HockeyPlayer player2;

    private HumanPlayer humanPlayer;

    private BotPlayer botPlayer1;

    private BotPlayer botPlayer2;

    private RemotePlayer remotePlayer;

    private ScoreGui scoreGui;

    private LoginGui loginGui;

    private SettingsGui settingsGui;

    /**
     * Light tilt in degrees, kept within -90 to 90 by input.
     */
    private float lightAngle;

    private Engine engine;

    private Cameraman cameraman;

    private GameProxy gameProxy;

    /**
     * These three flags are set when a key goes down and cleared when it comes up, so each
     * press-and-release triggers one action instead of one per tick while held.
     */
    private boolean serverStatsRequested;

    private boolean loginGuiRequested;

    private boolean settingsGuiRequested;

    /**
     * Set by main before the engine is built, so it is null only before main runs.
     */
    private static HockeyGame instance = null;

    public static HockeyGame getInstance() {
        return HockeyGame.instance;
    }

    public static void main(String[] args) {
        // Assigned before the engine is created and started, so getInstance already returns it
        // once the engine begins calling back.
        instance = new HockeyGame();
        Window.WindowOptions opts = new Window.WindowOptions();
        opts.antiAliasing = true;
        opts.ups = 60;
        opts.fps = 0;
        opts.width = 1024;
        opts.height = 768;
        Engine gameEng = new Engine("Air Table Hockey 3D", opts, instance);
        // Set after construction because the engine itself needs this instance as its constructor
        // argument.
        instance.setEngine(gameEng);
        gameEng.start();
    }

    public Window getWindow() {
        return this.window;
    }

    public Engine getEngine() {
        return this.engine;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public HockeyPlayer getPlayer1() {
        return this.player1;
    }

    public HockeyPlayer getPlayer2() {
        return this.player2;
    }

    public HockeyPuck getPuck() {
        return this.puck;
    }

    public GameProxy getGameProxy() {
        return this.gameProxy;
    }

    public LoginGui getLoginGui() {
        return this.loginGui;
    }

    @Override
    public void cleanup() {
        // Shuts down the shared singletons for sound, threads and both network clients.
        SoundManager.getInstance().cleanup();
        ThreadManager.getInstance().cleanup();
        HockeyClientREST.getInstance().cleanup();
        HockeyClientWebSocket.getInstance().cleanup();
    }

    @Override
    public void init(Window window, Scene scene, Render render) {
        this.window = window;
        this.scene = scene;
        this.render = render;

        SoundLoader.getInstance().init();

        FontLoader.getInstance().init();

        // Created without players; they are attached below and again by every newGame call.
        this.scoreGui = new ScoreGui(null, null);
        scene.addGuiInstance(this.scoreGui);

        String terrainModelId = "terrain";
        Model terrainModel = ModelLoader.loadModel(terrainModelId, "resources/models/terrain/terrain.obj", scene.getTextureCache(), scene.getMaterialCache(), false);
        scene.addModel(terrainModel);
        Entity terrainEntity = new Entity("terrainEntity", terrainModelId);
        terrainEntity.setScale(100.0f);
        terrainEntity.updateModelMatrix();
        scene.addEntity(terrainEntity);

        Model fioleModel = ModelLoader.loadModel("fiole-model", "resources/models/fiole/fiole_v2.dae", scene.getTextureCache(), scene.getMaterialCache(), false);
        scene.addModel(fioleModel);
        this.fioleEntity = new Entity("fiole-entity", fioleModel.getId());
        this.fioleEntity.setScale(0.05f);
        this.fioleEntity.setPosition(1.9f, 1.2f, 0.9f);
        this.fioleEntity.updateModelMatrix();
        scene.addEntity(this.fioleEntity);

        this.table = new Table();
        this.table.init(window, scene, render);

        this.puck = new HockeyPuck(this.scoreGui);
        this.puck.init(window, scene, render);
        this.puck.setVisible(true);

        this.humanPlayer = new HumanPlayer(1, this.puck);
        this.humanPlayer.init(window, scene, render);

        this.botPlayer1 = new BotPlayer(1, this.puck);
        this.botPlayer1.init(window, scene, render);

        this.botPlayer2 = new BotPlayer(2, this.puck);
        this.botPlayer2.init(window, scene, render);

        this.remotePlayer = new RemotePlayer(this.puck);
        this.remotePlayer.init(window, scene, render);

        // The second name here comes from botPlayer1, but the human-versus-bot newGame call below
        // overwrites it with botPlayer2's name.
        this.gameProxy = new GameProxy(this.humanPlayer.getName(), this.botPlayer1.getName(), GameState.OFFLINE);

        // Starts with the GUI displayed, so input shows the login panel (the proxy is offline) and
        // the match stays frozen until the GUI is dismissed.
        window.setDisplayGUI(true);
        this.loginGui = new LoginGui(window, this.gameProxy);
        this.loginGui.setHumanPlayer(this.humanPlayer);
        this.loginGui.setRemotePlayer(this.remotePlayer);
        scene.addGuiInstance(this.loginGui);

        this.scoreGui.setPlayer1(this.humanPlayer);
        this.scoreGui.setPlayer2(this.botPlayer2);

        this.serverStatsRequested = false;

        this.settingsGui = new SettingsGui(window, this.humanPlayer, this.botPlayer1, this.botPlayer2, this.remotePlayer);
        scene.addGuiInstance(this.settingsGui);

        float lightIntensity = 1.0f;
        SceneLights sceneLights = new SceneLights();
        AmbientLight ambientLight = sceneLights.getAmbientLight();
        ambientLight.setIntensity(0.5f);
        ambientLight.setColor(0.5f, 0.5f, 0.5f);
        DirLight dirLight = sceneLights.getDirLight();
        dirLight.setPosition(0, 200, 0);
        dirLight.setIntensity(lightIntensity);
        scene.setSceneLights(sceneLights);

        SkyBox skyBox = new SkyBox("resources/models/skybox/skybox.obj", scene.getTextureCache(), scene.getMaterialCache());
        skyBox.getSkyBoxEntity().setScale(100);
        skyBox.getSkyBoxEntity().updateModelMatrix();
        scene.setSkyBox(skyBox);

        scene.setFog(new Fog(true, new Vector3f(0.5f, 0.5f, 0.5f), 0.02f));

        Camera camera = scene.getCamera();
        this.cameraman = new Cameraman(camera);
        this.cameraman.setPosition(this.humanPlayer.getSide(), true, false);

        SoundManager soundManager = SoundManager.getInstance();
        SoundListener soundListener = new SoundListener(camera.getPosition());
        soundManager.setListener(soundListener);
        soundManager.updateListenerPosition(camera);

        this.lightAngle = 0.0f;

        // Must come after the puck, players, settings panel, score panel and cameraman exist,
        // since newGame dereferences all of them.
        this.newGame(GameMode.HUMAN_VERSUS_BOT, GameState.OFFLINE);

        // Called after every model and entity has been added, so the renderer sees the complete
        // scene.
        render.setupData(window, scene);

        ThreadManager.getInstance().startup();
    }

    /**
     * Selects the active pair for a mode and resets puck, score and camera around it. A null mode
     * skips the selection and only reapplies the rest to the current pair; in online mode a state
     * other than SENDING or RECEIVING leaves both sides as they were.
     */
    public void newGame(GameMode mode, GameState state) {
        if (null != mode) {
            switch (mode) {
                case ONLINE:
                    this.player1 = this.humanPlayer;
                    this.player2 = this.remotePlayer;
                    this.botPlayer1.hide();
                    this.botPlayer2.hide();
                    // Online names flow from the proxy into the players, whereas the offline modes
                    // copy player names into the proxy.
                    this.player1.setName(this.gameProxy.getName1());
                    this.player2.setName(this.gameProxy.getName2());
                    // The sending side plays on side 1, the receiving side on side 2
                    if (state == GameState.SENDING) {
                        this.player1.setSide(1);
                        this.player2.setSide(2);
                    } else if (state == GameState.RECEIVING) {
                        this.player1.setSide(2);
                        this.player2.setSide(1);
                    }
                    break;
                case HUMAN_VERSUS_BOT:
                    this.player1 = this.humanPlayer;
                    this.player2 = this.botPlayer2;
                    this.botPlayer1.hide();
                    this.remotePlayer.hide();
                    this.gameProxy.setName1(this.player1.getName());
                    this.gameProxy.setName2(this.player2.getName());
                    this.player1.setSide(1);
                    this.player2.setSide(2);
                    break;
                case BOT_VERSUS_BOT:
                    this.player1 = this.botPlayer1;
                    this.player2 = this.botPlayer2;
                    this.humanPlayer.hide();
                    this.remotePlayer.hide();
                    this.gameProxy.setName1(this.player1.getName());
                    this.gameProxy.setName2(this.player2.getName());
                    // Only this mode forces the proxy back to offline, so input will offer the
                    // login panel rather than settings.
                    this.gameProxy.setState(GameState.OFFLINE);
                    this.player1.setSide(1);
                    this.player2.setSide(2);
                    break;
            }
        }

        // Points the settings panel at the new pair and refreshes its controls from their values.
        this.settingsGui.setPlayer1(this.player1);
        this.settingsGui.setPlayer2(this.player2);
        this.settingsGui.modelToGui();

        this.player1.setVisible(true);
        this.player2.setVisible(true);
        // The puck is rewired to the new pair and re-homed before the camera is moved to player1's
        // side.
        this.puck.setPlayer1(this.player1);
        this.puck.setPlayer2(this.player2);
        this.puck.home(0);
        this.cameraman.setPosition(this.player1.getSide(), true, false);
        this.scoreGui.setPlayer1(this.player1);
        this.scoreGui.setPlayer2(this.player2);
        this.scoreGui.reset();

        // Every candidate's matrix is refreshed, hidden ones included, so side and visibility
        // changes made above take effect.
        this.humanPlayer.updateModelMatrix();
        this.botPlayer1.updateModelMatrix();
        this.botPlayer2.updateModelMatrix();
        this.remotePlayer.updateModelMatrix();

        System.out.println("HockeyGame.newGame():mode=" + mode + " state=" + state + " player1=" + this.player1.getName() + " side1=" + this.player1.getSide() + " player2=" + this.player2.getName() + " side2=" + this.player2.getSide());
        System.out.println("HockeyGame.newGame():gameProxy=\n" + this.gameProxy.toJsonString());
    }

    public void displayLoginScreen() {
        this.window.setDisplayGUI(true);
        this.loginGui.setVisible(true);
        this.settingsGui.setVisible(false);
    }

    public void displaySettingsScreen() {
        this.window.setDisplayGUI(true);
        this.settingsGui.setVisible(true);
        this.loginGui.setVisible(false);
    }

    public void inputGUI() {
        if (this.window.isKeyPressed(GLFW_KEY_L)) {
            this.loginGuiRequested = true;
        } else if (this.window.isKeyPressed(GLFW_KEY_P)) {
            this.settingsGuiRequested = true;
        } else if (this.window.isKeyPressed(GLFW_KEY_I)) {
            this.serverStatsRequested = true;
        }

        if (this.window.isKeyReleased(GLFW_KEY_L) && this.loginGuiRequested) {
            this.loginGuiRequested = false;
            this.displayLoginScreen();
        } else if (this.window.isKeyReleased(GLFW_KEY_P) && this.settingsGuiRequested) {
            this.settingsGuiRequested = false;
            this.displaySettingsScreen();
        } else if (this.window.isKeyReleased(GLFW_KEY_I) && this.serverStatsRequested) {
            this.serverStatsRequested = false;
            WebSocketStatsProxy stats = this.scoreGui.getServerStats();

            // Toggle: fetch the stats when none are shown, hide them otherwise
            if (stats == null) {
                stats = HockeyClientREST.getInstance().getServerStats();
            } else {
                stats = null;
            }

            this.scoreGui.setServerStats(stats);
        }

        // The score panel is shown exactly when the GUI mode is off, so the two never overlap.
        this.scoreGui.setVisible(!this.window.isDisplayGUI());
    }

    @Override
    public void input(Window w, Scene scene, long diffTimeMillis, boolean inputConsumed) {

        this.inputGUI();

        // Keys 1 to 4 choose camera presets; 3 minus the side gives the opposite end, turning side
        // 1 into 2 and side 2 into 1.
        if (this.window.isKeyPressed(GLFW_KEY_1)) {
            this.cameraman.setPosition(this.humanPlayer.getSide(), true, true);
        } else if (this.window.isKeyPressed(GLFW_KEY_2)) {
            this.cameraman.setPosition(this.humanPlayer.getSide(), false, true);
        } else if (this.window.isKeyPressed(GLFW_KEY_3)) {
            this.cameraman.setPosition(3 - this.humanPlayer.getSide(), true, true);
        } else if (this.window.isKeyPressed(GLFW_KEY_4)) {
            this.cameraman.setPosition(3 - this.humanPlayer.getSide(), false, true);
        }

        // If "window GUI" mode is active, we have to yield keyboard inputs

        if (window.isDisplayGUI()) {
            // If the GUI is on with no panel open, a panel is picked: login while offline,
            // settings otherwise.
            if (!this.loginGui.isVisible() && !this.settingsGui.isVisible()) {
                if (this.gameProxy.isOffline()) {
                    this.loginGui.setVisible(true);
                } else {
                    this.settingsGui.setVisible(true);
                }
            }

            // Only a bot versus bot game keeps running while the GUI is displayed
            if (!(this.player1 instanceof BotPlayer) || !(this.player2 instanceof BotPlayer)) {
                return;
            }
        }

        // Input claimed elsewhere blocks camera, light and player controls too, except in a
        // bot-versus-bot match.
        if (inputConsumed && (!(this.player1 instanceof BotPlayer) || !(this.player2 instanceof BotPlayer))) {
            return;
        }

        float move = diffTimeMillis * MOVEMENT_SPEED;
        Camera camera = scene.getCamera();
        if (window.isKeyPressed(GLFW_KEY_W)) {
            camera.moveForward(move);
        } else if (window.isKeyPressed(GLFW_KEY_S)) {
            camera.moveBackwards(move);
        }

        if (window.isKeyPressed(GLFW_KEY_A)) {
            camera.moveLeft(move);
        } else if (window.isKeyPressed(GLFW_KEY_D)) {
            camera.moveRight(move);
        }

        // Each tick with an arrow key held shifts the light by 2.5 degrees, so going from 0 to the
        // 90 limit takes 36 ticks.
        if (window.isKeyPressed(GLFW_KEY_LEFT)) {
            this.lightAngle -= 2.5f;
            if (this.lightAngle < -90) {
                this.lightAngle = -90;
            }
        } else if (window.isKeyPressed(GLFW_KEY_RIGHT)) {
            this.lightAngle += 2.5f;
            if (this.lightAngle > 90) {
                this.lightAngle = 90;
            }
        }

        MouseInput mouseInput = window.getMouseInput();
        Vector2f displVec = mouseInput.getDisplVec();
        // Holding Ctrl with the right mouse button steers the camera instead; players and puck
        // then receive no input for that tick.
        if (mouseInput.isRightButtonPressed() && window.isKeyPressed(GLFW_KEY_LEFT_CONTROL)) {
            // Update camera based on mouse
            camera.addRotation((float) Math.toRadians(-displVec.x * MOUSE_SENSITIVITY_ROTATION), (float) Math.toRadians(-displVec.y * MOUSE_SENSITIVITY_ROTATION));
        } else {
            player1.input(window, scene, diffTimeMillis, inputConsumed);
            player2.input(window, scene, diffTimeMillis, inputConsumed);
            this.puck.input(window, scene, diffTimeMillis, inputConsumed);
        }

        SceneLights sceneLights = scene.getSceneLights();
        DirLight dirLight = sceneLights.getDirLight();
        // Swings the light direction in the y-z plane: at 0 degrees it is y=1, z=0, and at 90
        // degrees y is about 0 and z is 1.
        double angRad = Math.toRadians(this.lightAngle);
        dirLight.getDirection().z = (float) Math.sin(angRad);
        dirLight.getDirection().y = (float) Math.cos(angRad);
    }

    /**
     * Advances the camera, then both players, then the puck, using the same bot-versus-bot
     * exception as input while the GUI is displayed.
     */
    @Override
    public void update(Window w, Scene scene, long diffTimeMillis) {

        // If "window GUI" mode is active, we have to freeze game

        if (window.isDisplayGUI()) {

            // Only a bot versus bot game keeps running while the GUI is displayed
            if (!(this.player1 instanceof BotPlayer) || !(this.player2 instanceof BotPlayer)) {
                return;
            }
        }

        this.cameraman.update();
        this.player1.update(window, scene, diffTimeMillis);
        this.player2.update(window, scene, diffTimeMillis);
        this.puck.update(window, scene, diffTimeMillis);
    }

}
