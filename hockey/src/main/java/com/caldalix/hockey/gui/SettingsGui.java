/*
 * Shows a centred ImGui settings dialog that names both players and offers a game-mode combo and
 * sliders for the human's and the two bots' maximum speeds. modelToGui copies the players' speeds
 * and roles into widget-backed fields, and drawGui edits those fields frame by frame. OK and New
 * Game write the fields back with guiToModel, while Cancel reloads them with modelToGui. player1
 * and player2 must be set, and modelToGui run afterwards, so the mode combo and its list match the
 * pairing. Picking a different mode replaces OK with New Game, which restarts HockeyGame in that
 * mode.
 */
package com.caldalix.hockey.gui;

import com.caldalix.hockey.BotPlayer;
import com.caldalix.hockey.FontLoader;
import com.caldalix.hockey.GameMode;
import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HockeyPlayer;
import com.caldalix.hockey.HumanPlayer;
import com.caldalix.hockey.RemotePlayer;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.Configuration;
import com.caldalix.hockeycommon.config.GameState;

import imgui.ImDrawData;
import imgui.ImFont;
import imgui.ImGui;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImInt;

import org.zenmero.engine.AbstractGuiInstance;
import org.zenmero.engine.Window;

/**
 * Settings menu (overlay).
 *
 */
public final class SettingsGui extends AbstractGuiInstance {

    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;
    /**
     * Window-local x where the second column (names, combo, sliders) starts, so the widgets line
     * up after their labels.
     */
    public static final int COLUMN2_X = 270;

    private ImFont settingsFont;
    /**
     * Single-element arrays because ImGui.sliderInt writes the dragged value back into element 0;
     * they hold the edited speeds until guiToModel copies them out.
     */
    private int[] maxHumanSpeed;
    private int[] maxBot1DefenseSpeed;
    private int[] maxBot1AttackSpeed;
    private int[] maxBot2DefenseSpeed;
    private int[] maxBot2AttackSpeed;

    private Window window;

    private HumanPlayer humanPlayer;
    private BotPlayer botPlayer1;
    private BotPlayer botPlayer2;
    private RemotePlayer remotePlayer;

    private HockeyPlayer player1;
    private HockeyPlayer player2;
    /**
     * Player indices: 0 human, 1 first bot, 2 second bot, 3 remote; -1 until modelToGui finds a
     * match.
     */
    private ImInt selectedPlayer1;
    private ImInt selectedPlayer2;
    private String[] playersArray;

    /**
     * Mode index bound to the combo; drawGui compares it with selectedModeInit, the mode the
     * dialog was loaded with, to choose between OK and New Game.
     */
    private ImInt selectedMode;
    private int selectedModeInit;
    private String[] modeNamesArray;

    private ShuttleTextGui shuttleTextGui;

    /**
     * @return the player1
     */
    public HockeyPlayer getPlayer1() {
        return player1;
    }

    /**
     * @param player1 the player1 to set
     */
    public void setPlayer1(HockeyPlayer player1) {
        this.player1 = player1;
    }

    /**
     * @return the player2
     */
    public HockeyPlayer getPlayer2() {
        return player2;
    }

    /**
     * @param player2 the player2 to set
     */
    public void setPlayer2(HockeyPlayer player2) {
        this.player2 = player2;
    }

    public SettingsGui(Window window, HumanPlayer humanPlayer, BotPlayer botPlayer1, BotPlayer botPlayer2, RemotePlayer remotePlayer) {
        super("settings-gui");
        this.window = window;
        this.humanPlayer = humanPlayer;
        this.botPlayer1 = botPlayer1;
        this.botPlayer2 = botPlayer2;
        this.remotePlayer = remotePlayer;

        shuttleTextGui = new ShuttleTextGui(Configuration.getInstance().getBaseUrlREST(), false);

        maxHumanSpeed = new int[1];
        maxBot1AttackSpeed = new int[1];
        maxBot1DefenseSpeed = new int[1];
        maxBot2AttackSpeed = new int[1];
        maxBot2DefenseSpeed = new int[1];

        selectedPlayer1 = new ImInt(-1);
        selectedPlayer2 = new ImInt(-1);

        selectedMode = new ImInt(-1);
        selectedModeInit = -1;

        // player1 and player2 are still null here, so every instanceof check fails: the mode stays
        // -1 and only offline mode names are offered until modelToGui runs again after the
        // setters.
        modelToGui();
        setVisible(false);
    }

    /**
     * Copies the players' state into the widget fields; Cancel also calls it to throw away unsaved
     * edits.
     */
    public void modelToGui() {
        // The human has a single slider, so only its attack speed is read; the cast drops any
        // fraction.
        maxHumanSpeed[0] = (int) humanPlayer.getMaxAttackSpeed();

        maxBot1AttackSpeed[0] = (int) botPlayer1.getMaxAttackSpeed();
        maxBot1DefenseSpeed[0] = (int) botPlayer1.getMaxDefenseSpeed();

        maxBot2AttackSpeed[0] = (int) botPlayer2.getMaxAttackSpeed();
        maxBot2DefenseSpeed[0] = (int) botPlayer2.getMaxDefenseSpeed();

        // Identity checks: a failed check leaves the index unchanged, so an unmatched player keeps
        // its previous index.
        if (player1 == humanPlayer) {
            selectedPlayer1.set(0);
        }
        if (player1 == botPlayer1) {
            selectedPlayer1.set(1);
        }
        if (player1 == botPlayer2) {
            selectedPlayer1.set(2);
        }

        if (player2 == humanPlayer) {
            selectedPlayer2.set(0);
        }
        if (player2 == botPlayer1) {
            selectedPlayer2.set(1);
        }
        if (player2 == botPlayer2) {
            selectedPlayer2.set(2);
        }
        // The remote player's name joins the list only when it is player 2.
        if (player2 == remotePlayer) {
            selectedPlayer2.set(3);

            playersArray = new String[]{humanPlayer.getName(), botPlayer1.getName(), botPlayer2.getName(), remotePlayer.getName()};
        } else {
            playersArray = new String[]{humanPlayer.getName(), botPlayer1.getName(), botPlayer2.getName()};
        }

        // The mode follows the player types; a pairing matching none of the three cases, such as
        // human versus human, keeps the previous selectedModeInit.
        if (player1 instanceof HumanPlayer && player2 instanceof BotPlayer) {
            selectedModeInit = GameMode.HUMAN_VERSUS_BOT.getValue();
        }
        if (player1 instanceof BotPlayer && player2 instanceof BotPlayer) {
            selectedModeInit = GameMode.BOT_VERSUS_BOT.getValue();
        }
        if (player1 instanceof HumanPlayer && player2 instanceof RemotePlayer) {
            selectedModeInit = GameMode.ONLINE.getValue();

            // Human versus Remote: all the modes are available, Online is selected.
            modeNamesArray = GameMode.ALL_DESCRIPTIONS;
        } else {
            // Otherwise only the offline modes are offered.
            modeNamesArray = GameMode.OFFLINE_DESCRIPTIONS;
        }
        // Setting the combo to the loaded mode makes drawGui show OK rather than New Game.
        selectedMode.set(selectedModeInit);
    }

    /**
     * Writes the slider values into the players; OK and New Game call it, Cancel does not.
     */
    public void guiToModel() {
        // One human slider drives both attack and defense speed, so the two are equal after this.
        humanPlayer.setMaxAttackSpeed(maxHumanSpeed[0]);
        humanPlayer.setMaxDefenseSpeed(maxHumanSpeed[0]);

        botPlayer1.setMaxDefenseSpeed(maxBot1DefenseSpeed[0]);
        botPlayer1.setMaxAttackSpeed(maxBot1AttackSpeed[0]);

        botPlayer2.setMaxDefenseSpeed(maxBot2DefenseSpeed[0]);
        botPlayer2.setMaxAttackSpeed(maxBot2AttackSpeed[0]);
    }

    @Override
    public boolean initGui() {
        // drawGui pushes this font every frame, so this must run before the first visible frame.
        settingsFont = FontLoader.getInstance().getImFont("settings-font");
        return true;
    }

    @Override
    public ImDrawData drawGui() {
        // While hidden no ImGui frame is started and the caller gets null instead of draw data.
        if (!isVisible()) {
            return null;
        }

        ImGui.newFrame();

        // Load assets
        ImGui.pushFont(settingsFont);

        // Pivot (0.5, 0.5) with ImGuiCond.Always keeps the window's centre on the display centre
        // every frame, even as AlwaysAutoResize changes its size.
        ImGui.setNextWindowPos(ImGui.getIO().getDisplaySizeX() / 2, ImGui.getIO().getDisplaySizeY() / 2, ImGuiCond.Always,
                0.5f, 0.5f);

        ImGui.begin("Settings", ImGuiWindowFlags.AlwaysAutoResize | ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoCollapse);

        ImGui.pushItemWidth(WIDTH - 50);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Player 1");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        // Dereferences player1 and player2, so both must be set before the dialog becomes visible.
        ImGui.text(player1.getName());

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Player 2");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.text(player2.getName());

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Mode");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.combo("##mode", selectedMode, modeNamesArray);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.separator();
        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);

        ImGui.text("Max human speed");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        // Every speed slider uses the range 1 to 10.
        ImGui.sliderInt("##maxHumanSpeed", maxHumanSpeed, 1, 10);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.separator();
        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Bot 1");

        ImGui.text("Max defense speed");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.sliderInt("##maxBot1DefenseSpeed", maxBot1DefenseSpeed, 1, 10);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Max attack speed");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.sliderInt("##maxBot1AttackSpeed", maxBot1AttackSpeed, 1, 10);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.separator();
        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Bot 2");

        ImGui.text("Max defense speed");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.sliderInt("##maxBot2DefenseSpeed", maxBot2DefenseSpeed, 1, 10);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.text("Max attack speed");
        ImGui.sameLine();
        ImGui.setCursorPosX(COLUMN2_X);
        ImGui.sliderInt("##maxBot2AttackSpeed", maxBot2AttackSpeed, 1, 10);

        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);
        ImGui.separator();
        ImGui.setCursorPosY(ImGui.getCursorPosY() + 5f);

        // Half the free width minus 10 so two buttons fit on one line; e.g. 280 pixels free gives
        // 130 each.
        float buttonSize = (ImGui.getContentRegionAvailX() / 2) - 10;
        if (selectedMode.get() != selectedModeInit) {
            if (ImGui.button("New Game", buttonSize, 0.0f)) {
                // selectedModeInit still holds the mode of the game being left.
                if (selectedModeInit == GameMode.ONLINE.getValue()) {
                    // Logout explicitly if we leave an online game.

                    HockeyClientWebSocket.getInstance().logout(humanPlayer.getName());
                    HockeyGame.getInstance().getGameProxy().setState(GameState.OFFLINE);
                }

                // The edits are kept before newGame reloads the screen from the players.
                guiToModel();

                // The new game starts in GameState.OFFLINE whatever mode was chosen.
                HockeyGame.getInstance().newGame(GameMode.getMode(selectedMode.get()), GameState.OFFLINE);

                setVisible(false);
                // Hides both the dialog and the window's GUI display; each button ends this way.
                window.setDisplayGUI(false);
            }
        } else {
            if (ImGui.button("OK", buttonSize, 0.0f)) {
                guiToModel();

                setVisible(false);
                window.setDisplayGUI(false);
            }
        }
        ImGui.sameLine();
        if (ImGui.button("Cancel", buttonSize, 0.0f)) {
            // Reloading from the players reverts slider and combo edits, so the next opening shows
            // the saved values.
            modelToGui();

            setVisible(false);
            window.setDisplayGUI(false);
        }

        // Pops undo pushItemWidth, begin and pushFont in reverse order; each push needs its
        // matching pop to keep ImGui's stacks balanced.
        ImGui.popItemWidth();
        ImGui.end();
        /* Unload assets */
        ImGui.popFont();

        // Ending and rendering the frame makes getDrawData return this dialog's geometry for the
        // caller.
        ImGui.endFrame();
        ImGui.render();

        return ImGui.getDrawData();
    }
}
