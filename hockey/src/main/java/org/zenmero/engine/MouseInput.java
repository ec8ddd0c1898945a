/*
 * Tracks the GLFW cursor and buttons for one window. The GLFW callbacks only record the latest
 * cursor position in futurePos, plus the enter state and button flags. input(), called once per
 * step, copies futurePos into currentPos, computes deltaPos from previousPos and builds displVec
 * with the axes swapped, then makes currentPos the new previousPos. setCurrentPos and center move
 * the real cursor and set all three positions to it, so the next input() reports no motion.
 */
package org.zenmero.engine;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

public class MouseInput {
    /**
     * Written by the cursor callback between input() calls; only the latest position is kept.
     */
    private final Vector2f futurePos;
    private final Vector2f currentPos;
    private final Vector2f previousPos;
    private final Vector2f deltaPos;
    /**
     * Holds deltaPos with its axes swapped: horizontal motion goes into y and vertical motion into
     * x.
     */
    private final Vector2f displVec;
    private boolean inWindow;
    private boolean leftButtonPressed;
    private boolean rightButtonPressed;
    
    private boolean trace;

    private final Window window;

    public MouseInput(Window window) {
        this.window = window;
        previousPos = new Vector2f();
        currentPos = new Vector2f();
        futurePos = new Vector2f();
        displVec = new Vector2f();
        deltaPos = new Vector2f();
        leftButtonPressed = false;
        rightButtonPressed = false;
        inWindow = false;
        trace = false;

        // Each glfwSet*Callback call replaces any callback of that kind already set on this
        // window.
        GLFW.glfwSetCursorPosCallback(window.getWindowHandle(), (handle, xpos, ypos) -> {
            futurePos.x = (float) xpos;
            futurePos.y = (float) ypos;
        });
        GLFW.glfwSetCursorEnterCallback(window.getWindowHandle(), (handle, entered) -> {
            inWindow = entered;
        });
        // Every button event recomputes both flags, so a flag is true only if the latest event was
        // a press of that button; pressing left and then right leaves left false.
        GLFW.glfwSetMouseButtonCallback(window.getWindowHandle(), (handle, button, action, mode) -> {
            leftButtonPressed = button == GLFW.GLFW_MOUSE_BUTTON_1 && action == GLFW.GLFW_PRESS;
            rightButtonPressed = button == GLFW.GLFW_MOUSE_BUTTON_2 && action == GLFW.GLFW_PRESS;
        });        
        // Seeding all positions with the real cursor keeps the first input() from reporting a jump
        // from (0,0).
        double[] xpos = new double[1];
        double[] ypos = new double[1];
        GLFW.glfwGetCursorPos(window.getWindowHandle(), xpos, ypos);
        previousPos.x = futurePos.x = currentPos.x = (float)xpos[0];
        previousPos.y = futurePos.y = currentPos.y = (float)ypos[0];
    }

    public boolean switchTrace() {
    	trace = !trace;
         System.out.println(this.toString());
    	return trace;
    }    
    
    @Override
    public String toString() {
    	return String.format("%d : displVec(%7.0f,%7.0f) previousPos(%7.0f,%7.0f) currenPos(%7.0f,%7.0f) deltaPos(%7.0f,%7.0f) futurePos(%7.0f,%7.0f) inWindow=%b trace=%b", 
    			System.currentTimeMillis(), 
    			displVec.x, displVec.y, 
    			previousPos.x, previousPos.y, 
    			currentPos.x, currentPos.y, 
    			deltaPos.x, deltaPos.y, 
    			futurePos.x, futurePos.y,
    			inWindow, trace);
    }
    
    public void setCurrentPos(float x, float y) {
    	// All three positions are set so the warp itself is not counted as motion by the next
    	// input().
    	previousPos.x = currentPos.x = futurePos.x = x;    	
    	previousPos.y = currentPos.y = futurePos.y = y;
    	GLFW.glfwSetCursorPos(window.getWindowHandle(), x, y);
    }
    
    public void center () {
    	// For an 800x600 window this puts the cursor at (400,300).
    	setCurrentPos(window.getWidth()/2, window.getHeight()/2);
    }

    /**
     * The getters return the internal vectors, which the next input() overwrites.
     */
    public Vector2f getCurrentPos() {
        return currentPos;
    }

    public Vector2f getDeltaPos() {
        return deltaPos;
    }

    public Vector2f getDisplVec() {
        return displVec;
    }

    /**
     * Example: previousPos (100,200) and futurePos (110,195) give deltaPos (10,-5) and displVec
     * (-5,10).
     */
    public void input() {
        // Both vectors are reset first, so a step with no motion, or with the cursor outside the
        // window, reports zero.
        displVec.x = 0;
        displVec.y = 0;
        deltaPos.x = 0;
        deltaPos.y = 0;
        // While the cursor is outside the window, currentPos stays frozen at its last in-window
        // value.
        if (inWindow) {
            currentPos.x = futurePos.x;
            currentPos.y = futurePos.y;
            deltaPos.x = currentPos.x - previousPos.x;
            deltaPos.y = currentPos.y - previousPos.y;
            boolean rotateX = deltaPos.x != 0;
            boolean rotateY = deltaPos.y != 0;
            if (rotateX) {
                displVec.y = deltaPos.x;
            }
            if (rotateY) {
                displVec.x = deltaPos.y;
            }
        }
        
        if (trace) {
        	System.out.println(this.toString());
        }
        
        // This must come after the deltas are computed, or the next step would measure from the
        // wrong point.
        previousPos.x = currentPos.x;
        previousPos.y = currentPos.y;
    }

    public boolean isLeftButtonPressed() {
        return leftButtonPressed;
    }
    
    public boolean isRightButtonPressed() {
        return rightButtonPressed;
    }
}
