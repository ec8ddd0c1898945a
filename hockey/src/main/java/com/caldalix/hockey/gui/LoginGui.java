/*
 * Draws a centred, fixed-size ImGui login window whose buttons follow the GameProxy state: Login
 * while offline, Abort while a connection is sent, received or played, Connect once a listed
 * player is picked, otherwise Logout. Refresh, Accept, Close or Cancel appear beside these.
 * Session actions go through the HockeyClientWebSocket singleton, and online names come from
 * HockeyClientREST. Failures store the client's last error, which ShuttleTextGui then shows.
 * initGui must run before drawGui, and setHumanPlayer before Login, Logout or refreshList.
 */
package com.caldalix.hockey.gui;

import com.caldalix.hockey.FontLoader;
import com.caldalix.hockey.GameMode;
import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HumanPlayer;
import com.caldalix.hockey.RemotePlayer;
import com.caldalix.hockeyclient.HockeyClientREST;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.config.GameState;

import imgui.ImDrawData;
import imgui.ImFont;
import imgui.ImGui;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiInputTextFlags;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.List;

import org.zenmero.engine.AbstractGuiInstance;
import org.zenmero.engine.Window;

/**
 * LoginGui is the login dialog to enter the name of the hockey player and chose another one.
 */
public class LoginGui extends AbstractGuiInstance {

    public static final boolean USE_REST = false;
    public static final float WIDTH = 425f;
    public static final float HEIGHT = 300f;

    private ImFont loginFont;

    private ImString inputText;
    private String errorMessage;

    /**
     * Sorted names of other online players; null hides the list box.
     */
    private String[] playerNamesArray;
    /**
     * Index into playerNamesArray picked in the list box, with -1 meaning none. Each rebuild or
     * clearing of the array resets it to -1, so a non-negative value always indexes the current
     * array.
     */
    private ImInt selectedPlayer;
    private String selectedName;   // player name that is requested to connect

    private GameProxy gameProxy;
    private Window window;
    private ShuttleTextGui shuttleTextGui;

    private HumanPlayer humanPlayer;
    private RemotePlayer remotePlayer;

    public LoginGui(Window window, GameProxy gameProxy) {
        super("login-gui");
        this.window = window;
        this.gameProxy = gameProxy;
        // Created before reset() runs, because reset calls shuttleTextGui.reset().
        shuttleTextGui = new ShuttleTextGui();
        reset();
    }

    public final void reset() {
        errorMessage = null;
        playerNamesArray = null;
        selectedPlayer = new ImInt(-1);
        shuttleTextGui.reset();
        setVisible(true);
    }

    @Override
    public boolean initGui() {
        loginFont = FontLoader.getInstance().getImFont("login-font");
        // Buffer created with length 20 and seeded with the name the proxy already holds.
        inputText = new ImString(20);
        inputText.set(gameProxy.getName1());
        return true;
    }

    @Override
    public ImDrawData drawGui() {
        if (!isVisible()) {
            // Returning null while hidden gives the caller no draw data for this frame.
            return null;
        }
  
        ImGui.newFrame();
        ImGui.setNextWindowSize(WIDTH, HEIGHT, ImGuiCond.Always);
        // A pivot of 0.5 on both axes puts the window's centre, not its corner, at the middle of
        // the display.
        ImGui.setNextWindowPos(ImGui.getIO().getDisplaySizeX() / 2, ImGui.getIO().getDisplaySizeY() / 2, ImGuiCond.Always, 0.5f, 0.5f);
        ImGui.pushFont(loginFont);
        ImGui.begin("Login", ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoMove | ImGuiWindowFlags.NoCollapse);

        ImGui.pushItemWidth(100f);
        ImGui.text("Pseudo:");
        ImGui.popItemWidth();
        ImGui.sameLine();
        ImGui.pushItemWidth(300f);
        int inputTextFlags = ImGuiInputTextFlags.NoHorizontalScroll;
        if (gameProxy.isOnline()) {
            // Replaces rather than adds to the flags, so an online pseudo is read-only without
            // NoHorizontalScroll.
            inputTextFlags = ImGuiInputTextFlags.ReadOnly;
        }

        // Cursor saved before the field is drawn, so the overlay below lands exactly on top of it.
        float inputTextX = ImGui.getCursorPosX();
        float inputTextY = ImGui.getCursorPosY();
        ImGui.inputText("##inputText", this.inputText, inputTextFlags);
        
        // Overlay an empty input on the read-only one
        if (inputTextFlags == ImGuiInputTextFlags.ReadOnly) {
            ImGui.setItemAllowOverlap();
            ImGui.setCursorPosX(inputTextX);
            ImGui.setCursorPosY(inputTextY);
            // A fresh ImString each frame, so anything typed into the overlay is discarded.
            ImGui.inputText("##my_dummy_input", new ImString(), 0);
        }

        ImGui.popItemWidth();

        if (errorMessage != null) {
            ImGui.separator();
            shuttleTextGui.drawGui(errorMessage);
        }
        if (playerNamesArray != null) {
            ImGui.separator();
            ImGui.text("Online:");
            ImGui.sameLine();
            // Shows between 1 and 4 rows: an empty list still takes one row, and seven names
            // scroll within four.
            ImGui.listBox("##listbox", selectedPlayer, playerNamesArray, Math.clamp(playerNamesArray.length, 1, 4));
        }
        
        // WIDTH minus 170 puts the button row 255 pixels below the window's top.
        ImGui.setCursorPosY(WIDTH - 170f);
        ImGui.separator();
        ImGui.pushItemWidth(133f);
        if (gameProxy.isOffline()) {
            if (ImGui.button("Login", 132f, 0f)) {
                errorMessage = null;

                if (inputText.isEmpty()) {
                    errorMessage = "You must provide a pseudo.";
                } else {
                    // The name goes onto the human player and the proxy before login receives that
                    // player. Only a successful login fetches the list and switches to ONLINE.
                    humanPlayer.setName(inputText.get());
                    gameProxy.setName1(this.inputText.get());
                    if (HockeyClientWebSocket.getInstance().login(humanPlayer)) {
                        refreshList();
                        gameProxy.setState(GameState.ONLINE);
                        System.out.println("Login");
                    } else {
                        errorMessage = HockeyClientWebSocket.getInstance().getLastErrorMessage();
                    }
                }
            }
        } else if (gameProxy.isSending() || gameProxy.isReceiving() || gameProxy.isPlaying()) {
            if (ImGui.button("Abort", 132f, 0f)) {
                // Leaving a game in progress starts a fresh local human-versus-bot game in the
                // OFFLINE state before the session returns to ONLINE.
                if (gameProxy.isPlaying()) {
                    gameProxy.setState(GameState.ONLINE);
                    HockeyGame.getInstance().newGame(GameMode.HUMAN_VERSUS_BOT, GameState.OFFLINE);
                }
                
                gameProxy.setState(GameState.ONLINE);
                refreshList();
                if (HockeyClientWebSocket.getInstance().disconnect(gameProxy.getName1())) {
                    errorMessage = null;
                } else {
                    errorMessage = HockeyClientWebSocket.getInstance().getLastErrorMessage();
                }
            }
        } else if (selectedPlayer.get() >= 0) {
            if (ImGui.button("Connect", 132f, 0f)) {
                // Kept in selectedName, which Accept also uses and getSelectedName exposes.
                selectedName = playerNamesArray[selectedPlayer.get()];
                if (!HockeyClientWebSocket.getInstance().connect(gameProxy.getName1(), selectedName)) {
                    errorMessage = HockeyClientWebSocket.getInstance().getLastErrorMessage();
                }
            }
        } else if (ImGui.button("Logout", 132f, 0f)) {
            if (!HockeyClientWebSocket.getInstance().logout(humanPlayer.getName())) {
                errorMessage = HockeyClientWebSocket.getInstance().getLastErrorMessage();
            } else {
                // Even a successful logout sets a message, so the user sees the outcome through
                // the shuttle text.
                errorMessage = "Disconnected";
            }
            // Clearing the list and the selection together keeps Connect unreachable until a new
            // list arrives.
            playerNamesArray = null;
            selectedPlayer.set(-1);

            gameProxy.setState(GameState.OFFLINE);
            System.out.println("Logout");
        }

        ImGui.sameLine();
        if (gameProxy.isOnline()) {
            if (ImGui.button("Refresh", 132f, 0f)) {
                refreshList();
            }
        } else {
            ImGui.text("");
        }

        ImGui.sameLine();
        // 425 minus 141 places the 132-pixel button from x 284 to 416, inside the window's right
        // edge.
        ImGui.setCursorPosX(WIDTH - 141f);
        if (gameProxy.isReceiving()) {
            if (ImGui.button("Accept", 132f, 0f)) {
                // Accepts by connecting to whatever name selectedName holds, set by Connect or
                // through setSelectedName.
                if (!HockeyClientWebSocket.getInstance().connect(gameProxy.getName1(), selectedName)) {
                    errorMessage = HockeyClientWebSocket.getInstance().getLastErrorMessage();
                }
                System.out.println("Accept");
            }

        } else if (gameProxy.isOnline()) {
            if (ImGui.button("Close", 132f, 0f)) {
                // Close keeps the session online and only hides the dialog; Cancel below also
                // forces OFFLINE.
                setVisible(false);
                System.out.println("Close");
                window.setDisplayGUI(false);
            }
        } else if (ImGui.button("Cancel", 132f, 0f)) {
            gameProxy.setState(GameState.OFFLINE);
            setVisible(false);
            System.out.println("Cancel");
            window.setDisplayGUI(false);
        }

        ImGui.popItemWidth();
        ImGui.end();
        ImGui.popFont();
        ImGui.endFrame();
        ImGui.render();
        return ImGui.getDrawData();
    }

    /**
     * Clears the selection even when fetching fails; on a null list it returns false and keeps the
     * previous names. Otherwise it removes the first entry equal to the player's own name and
     * sorts the rest in natural order, so [Zoe, ann, Bob] becomes [Bob, Zoe, ann]. It then copies
     * them into playerNamesArray.
     */
    public boolean refreshList() {
        selectedPlayer.set(-1);
        List<String> playerNamesList = HockeyClientREST.getInstance().getPlayerNamesList();
        if (playerNamesList == null) {
            return false;
        }

        // Remove his own name
        playerNamesList.remove(humanPlayer.getName());

        // Order by ASC
        playerNamesList.sort(null);

        playerNamesArray = new String[playerNamesList.size()];
        playerNamesArray = playerNamesList.toArray(playerNamesArray);
        return true;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public HumanPlayer getHumanPlayer() {
        return humanPlayer;
    }

    /**
     * Must be set before Login, Logout or refreshList runs, since each reads this player.
     */
    public void setHumanPlayer(HumanPlayer humanPlayer) {
        this.humanPlayer = humanPlayer;
    }

    public RemotePlayer getRemotePlayer() {
        return remotePlayer;
    }

    public void setRemotePlayer(RemotePlayer remotePlayer) {
        this.remotePlayer = remotePlayer;
    }

    public GameProxy getGameProxy() {
        return gameProxy;
    }

    public void setGameProxy(GameProxy gameProxy) {
        this.gameProxy = gameProxy;
    }

}
