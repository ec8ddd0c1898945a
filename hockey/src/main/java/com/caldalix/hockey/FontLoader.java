/*
 * Loads three TrueType fonts into ImGui's font atlas once and keeps them in a map by string id,
 * with login-font and settings-font sharing one font. Callers get the lazily created single
 * instance, call init, then look fonts up by id; an unknown id, or any id before init, yields
 * null.
 */
package com.caldalix.hockey;

import imgui.ImFont;
import imgui.ImFontAtlas;
import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;

import java.util.HashMap;

public class FontLoader {

	private static FontLoader instance = null;
	
	private boolean initialized;
	private HashMap<String,ImFont> imFontMap;
	
	private FontLoader() {
		this.initialized = false;
		this.imFontMap = new HashMap<>();
	}
	
	public static FontLoader getInstance() {
		if ( instance == null) {
			instance = new FontLoader();
		}
		return instance;
	}
	
	private void addImFont(String id,ImFont imFont) {
		this.imFontMap.put(id, imFont);
	}
	
	public ImFont getImFont(String id) {
		return this.imFontMap.get(id);
	}
	
	private void initImGui() {
		final ImGuiIO io = ImGui.getIO();
		
		final ImFontConfig fontConfig = new ImFontConfig();
		fontConfig.setOversampleH(2);
		fontConfig.setOversampleV(2);
		fontConfig.setRasterizerMultiply(2.0f);
		
		ImFont f = io.getFonts().addFontFromFileTTF("resources/fonts/LuckiestGuy-Regular.ttf", 25,fontConfig);
		this.addImFont("score-font", f);
		
		f = io.getFonts().addFontFromFileTTF("resources/fonts/NEW ACADEMY.ttf", 25,fontConfig);
		this.addImFont("login-font", f);
		this.addImFont("settings-font", f);
		
		f = io.getFonts().addFontFromFileTTF("resources/fonts/calibril.ttf", 14,fontConfig);
		this.addImFont("tech-font", f);
		
		final ImFontAtlas fontAtlas = io.getFonts();
		fontAtlas.build();
	}
	
	public void init() {
		// The flag stops a second call from adding the fonts to the atlas again.
		if (this.initialized) {
			return;
		}
		this.initImGui();
		this.initialized = true;
	}

}
