/*
 * Draws one line of text clipped to the free width, and when it is too wide slides it one pixel
 * per call back and forth so each end comes into view in turn. scrollX and scrollIncrement carry
 * position and direction between calls, so drawGui belongs once per frame inside an ImGui window,
 * and reset restarts from 0 moving forward. With scrollIfItFits, text that fits bounces inside the
 * box instead of staying still.
 */
package com.caldalix.hockey.gui;

import imgui.ImGui;
import imgui.ImVec2;

/**
 * Text that scrolls back and forth inside a clipped line.
 *
 */
public class ShuttleTextGui {
    
    private float scrollX;
    private float scrollIncrement;
    private boolean scrollIfItFits;
    private boolean justScroll;
    private String text;
    
    public ShuttleTextGui() {
        this.text = "";
        this.scrollIfItFits = false;
        this.justScroll = false;
        
        reset();
    }
    
    public ShuttleTextGui(String text, boolean scrollIfItFits) {
        reset();
        this.text = text;
        this.scrollIfItFits = scrollIfItFits;
        this.justScroll = false;
    }

    public void reset() {
        scrollX = 0.0f;
        scrollIncrement = 1.0f;
    }

    public void drawGui() {
        drawGui(text);
    }

    public void drawGui(String text) {
        float textX = ImGui.getCursorPosX();
        float textY = ImGui.getCursorPosY();
        
        ImVec2 textSize = ImGui.calcTextSize(text);
        float requiredWidth = textSize.x;
        
        float clipRectX = ImGui.getCursorScreenPosX();
        float clipRectY = ImGui.getCursorScreenPosY();
        
        float clipRectW = ImGui.getContentRegionAvailX() - textX - 20 /* margin */;
        float clipRectH = ImGui.getTextLineHeightWithSpacing();
        
        ImGui.pushClipRect(clipRectX, clipRectY, clipRectX+clipRectW, clipRectY+clipRectH, true);
        
        // E.g. text 250 wide in a 200-wide clip: scrollX climbs 1, 2 … 50, the step to 51 is
        // clamped to 50 and the increment turns to -1, then it falls back to 0 and turns again.
        if (requiredWidth > clipRectW) {
            scrollX += scrollIncrement;
            
            if (scrollX > (requiredWidth - clipRectW)) {
                scrollX = requiredWidth - clipRectW;
                scrollIncrement = -scrollIncrement;
            }
            if (scrollX < 0) {
                scrollX = 0;
                scrollIncrement = -scrollIncrement;
            }
            
            ImGui.setCursorPosX(textX - scrollX);
        } else {
            if (scrollIfItFits) {
                scrollX += scrollIncrement;

                if (scrollX > (clipRectW - requiredWidth)) {
                    scrollX = clipRectW - requiredWidth;
                    scrollIncrement = -scrollIncrement;
                }
                if (scrollX < 0) {
                    scrollX = 0;
                    scrollIncrement = -scrollIncrement;
                }
            } else {
                scrollX = 0;
            }
            
            ImGui.setCursorPosX(textX + scrollX);
        }
        ImGui.text(text);

        ImGui.popClipRect();

        // Restores x and moves down one line, so later widgets start below whatever shift the text
        // had.
        ImGui.setCursorPos(textX, textY + clipRectH);
    }
}
