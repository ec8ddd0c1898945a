/*
 * Draws a translucent panel at the top-left corner showing each player's name and score, frame and
 * update rates, and REST latency. Once server statistics are set, it also shows message and call
 * counters. Scores are kept per player1 and player2 field rather than per side.
 * increaseScorePlayer turns the side where a goal landed into a point for the player on the other
 * side. initGui loads both fonts and zeroes the scores, and must precede drawGui; handleGuiInput
 * never consumes input.
 */
package com.caldalix.hockey.gui;

import com.caldalix.hockey.FontLoader;
import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HockeyPlayer;
import com.caldalix.hockeyclient.HockeyClientREST;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.WebSocketStatsProxy;

import imgui.ImDrawData;
import imgui.ImFont;
import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiWindowFlags;

import org.zenmero.engine.AbstractGuiInstance;
import org.zenmero.engine.Window;
import org.zenmero.engine.scene.Scene;

/**
 * ScoreGui is the dialog to display the score and technical infomations.
 */
public class ScoreGui extends AbstractGuiInstance {

    private int scorePlayer1;
    private int scorePlayer2;
    private HockeyPlayer player1;
    private HockeyPlayer player2;
    /**
     * Null until setServerStats is called; while null, drawGui omits the call counters and the
     * server block.
     */
    private WebSocketStatsProxy serverStats;
    private ImFont scoreFont;
    private ImFont techFont;

    public ScoreGui(HockeyPlayer player1, HockeyPlayer player2) {
        super("score-gui");
        setVisible(true);
        this.player1 = player1;
        this.player2 = player2;
        serverStats = null;
    }

    public WebSocketStatsProxy getServerStats() {
        return serverStats;
    }

    public void setServerStats(WebSocketStatsProxy serverStats) {
        this.serverStats = serverStats;
    }

    public HockeyPlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(HockeyPlayer player1) {
        this.player1 = player1;
    }

    public HockeyPlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(HockeyPlayer player2) {
        this.player2 = player2;
    }

    /**
     * Returns player1 when its side matches; for any other side value, including one neither
     * player has, it returns player2.
     */
    public HockeyPlayer getPlayer(int side) {
        if (player1.getSide() == side) {
            return player1;
        } else {
            return player2;
        }
    }

    /**
     * For example, a goal in side 1 with player2 on side 2 adds one to scorePlayer2. Each player
     * on the opposite side is credited, so two players sharing that side both score; values other
     * than 1 or 2 change nothing.
     */
    public void increaseScorePlayer(int sideOfTheGoal) {
        // Side of the goal: 0 none, 1 and 2 the two sides; the player on the opposite side scores
        if (sideOfTheGoal == 0) {
            return;
        } else if (sideOfTheGoal == 1) {
            if (player1.getSide() == 2) {
                scorePlayer1++;
            }
            if (player2.getSide() == 2) {
                scorePlayer2++;
            }
        }
        if (sideOfTheGoal == 2) {
            if (player1.getSide() == 1) {
                scorePlayer1++;
            }
            if (player2.getSide() == 1) {
                scorePlayer2++;
            }
        }
    }

    public void increaseScorePlayer1() {
        scorePlayer1++;
    }

    public void increaseScorePlayer2() {
        scorePlayer2++;
    }

    /**
     * Reset the score to 0.
     */
    public void reset() {
        scorePlayer1 = 0;
        scorePlayer2 = 0;
    }

    /**
     * Init the gui: loads the fonts and resets the score.
     *
     * @return always true
     */
    @Override
    public boolean initGui() {
        scoreFont = FontLoader.getInstance().getImFont("score-font");
        techFont = FontLoader.getInstance().getImFont("tech-font");
        reset();
        return true;
    }

    /**
     * Displays the current score and technical information on the screen.
     *
     * @return Imgui draw data
     */
    @Override
    public ImDrawData drawGui() {
        if (!isVisible()) {
            return null;
        }

        final String fpsFormatInfo = "FPS: %d";
        final String upsFormatInfo = "UPS: %d";
        final String scoreFormatInfo = "%s: %d";

        ImGui.newFrame();
 
        // Pushed before begin so it colours this window's background.
        ImGui.pushStyleColor(ImGuiCol.WindowBg, 0.71f, 0.55f, 0.36f, 0.8f);
        ImGui.setNextWindowPos(5.0f, 5.0f, ImGuiCond.Always);
        ImGui.begin("Score", ImGuiWindowFlags.NoTitleBar | ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoCollapse | ImGuiWindowFlags.AlwaysAutoResize);
        ImGui.pushFont(scoreFont);
        ImGui.textColored(1f, 1f, 1f, 1f, "SCORE");
        // Blue text for the two score lines, popped before the separator so the tech block can
        // take its own green.
        ImGui.pushStyleColor(ImGuiCol.Text, 0.2f, 0.2f, 1f, 1f);
        ImGui.text(String.format(scoreFormatInfo, player1.getName(), scorePlayer1));
        ImGui.text(String.format(scoreFormatInfo, player2.getName(), scorePlayer2));
        ImGui.popStyleColor();
        ImGui.popFont();
        ImGui.separator();

        ImGui.pushFont(techFont);
        ImGui.pushStyleColor(ImGuiCol.Text, 0.2f, 1f, 0.2f, 1f);
        // Each rate is 1000 divided by the engine's average duration: an average of 16 gives 62
        // after the cast truncates 62.5. An average of zero gives Infinity, which the cast turns
        // into Integer.MAX_VALUE.
        int fps = (int) (1000f / HockeyGame.getInstance().getEngine().getFpsStats().getAverageDuration());
        ImGui.text(String.format(fpsFormatInfo, fps));
        int ups = (int) (1000f / HockeyGame.getInstance().getEngine().getUpsStats().getAverageDuration());
        ImGui.text(String.format(upsFormatInfo, ups));

        // Latency always appears; the call counts are appended only while serverStats is set,
        // although they come from the client-side REST and WebSocket statistics.
        String infoClient = String.format("lat: %d ms", HockeyClientREST.getInstance().getLatencies().getAverageDuration());
        if (serverStats != null) {
            infoClient += String.format("\n#calls: %d\n________________\n#sent=%d\n#received=%d", HockeyClientREST.getInstance().getLatencies().getNumberOfCalls(), HockeyClientWebSocket.getInstance().getStats().getSendingProcessingTimes().getNumberOfCalls(), HockeyClientWebSocket.getInstance().getStats().getReceivingProcessingTimes().getNumberOfCalls());
        }

        // Info on the client
        ImGui.textColored(0.2f, 1f, 0.2f, 1f, infoClient);

        // Info on the server
        if (serverStats != null) {
            // Server counters are read from the proxy handed to setServerStats, each on its own
            // line beneath a divider.
            String infoServer = String.format("________________\n#sent=%d\n#received=%d\n#games=%d\n#players=%d",
                    serverStats.getNbMessagesSent(),
                    serverStats.getNbMessagesReceived(),
                    serverStats.getNbOnlineGames(),
                    serverStats.getNbOnlinePlayers()
            );

            ImGui.textColored(0.2f, 1f, 0.2f, 1f, infoServer);
        }
        // Matching pops for the green text and the tech font; the pop after end restores the
        // background colour.
        ImGui.popStyleColor();
        ImGui.popFont();
        ImGui.end();
        ImGui.popStyleColor();

        ImGui.endFrame();
        ImGui.render();
        return ImGui.getDrawData();
    }

    /**
     * Handle input on the GUI (keyboard or mouse).
     *
     * @param scene The scene
     * @param window The window
     * @return TRUE: The input has been consumed. FALSE the input is ignore and will be consumed further.
     */
    @Override
    public boolean handleGuiInput(Scene scene, Window window) {
        // Returning false lets every keyboard and mouse event pass through to the game.
        return false;
    }

}
