/*
 * Moves a camera to one of four preset poses, picked by player side and the perspective flag,
 * either at once or by linear interpolation. setPosition records the current pose as the start and
 * selects the target, and update, called repeatedly, blends toward it over animationDuration
 * milliseconds and then stops. Presets 1 and 3 mirror each other in x and in the sign of the
 * second rotation component, while presets 2 and 4 share a position and differ only in that sign.
 */
package com.caldalix.hockey;

import com.caldalix.hockeycommon.config.TableDimension;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.zenmero.engine.scene.Camera;

public class Cameraman {
	
	public static final Vector3f PRESET_POSITION_1 = new Vector3f(2.702f, 1.072f, 0);
	public static final Vector3f PRESET_POSITION_2 = new Vector3f(0, 3.6f, 0);
	public static final Vector3f PRESET_POSITION_3 = new Vector3f(-PRESET_POSITION_1.x, PRESET_POSITION_1.y, PRESET_POSITION_1.z);
	public static final Vector3f PRESET_POSITION_4 = new Vector3f(0, 3.6f, 0);
	public static final Vector2f PRESET_ROTATION_1 = new Vector2f(0.6981317f, (float)-Math.PI * 0.5f);
	public static final Vector2f PRESET_ROTATION_2 = new Vector2f((float)Math.PI * 0.5f, (float)-Math.PI * 0.5f);
	public static final Vector2f PRESET_ROTATION_3 = new Vector2f(0.6981317f, (float)Math.PI * 0.5f);
	public static final Vector2f PRESET_ROTATION_4 = new Vector2f((float)Math.PI * 0.5f, (float)Math.PI * 0.5f);
	
	private Camera camera;
	
	Vector3f initialPosition;
	Vector3f targetPosition;
	Vector2f initialRotation;
	Vector2f targetRotation;
	private long initialTimeMillis;
	/**
	 * Animation length in milliseconds, set to 1000 by the constructor.
	 */
	private long animationDuration;
	private boolean animationStarted;
	
	public Cameraman(Camera camera) {
		this.camera = camera;
		this.initialPosition = null;
		this.targetPosition = null;
		this.initialTimeMillis = 0;
		this.animationDuration = 1000;
		this.animationStarted = false;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	public void setPosition(int side,boolean perspective,boolean animated) {
		System.out.format("Cameraman.setPosition(%d,%b,%b) (animationStarted=%b)\n",side,perspective,animated,this.animationStarted);
		// A non-animated call clears the flag below, so it also stops an animation still running.
		if ( animated ) {
			this.animationStarted = true;
		}
		this.initialTimeMillis = System.currentTimeMillis();
		// Copies are taken so the start pose stays fixed while the camera moves.
		this.initialPosition = new Vector3f(this.camera.getPosition());
		this.initialRotation = new Vector2f(this.camera.getRotation());
		this.camera.setOrigin(0,TableDimension.GAME_FIELD_HEIGHT,0);
		if ( perspective ){
			if ( side == 1 ) {
				// Targets refer to the shared static presets; update copies them before doing
				// arithmetic, so the presets stay unaltered.
				this.targetPosition = PRESET_POSITION_1;
				this.targetRotation = PRESET_ROTATION_1;
			} else {
				this.targetPosition = PRESET_POSITION_3;
				this.targetRotation = PRESET_ROTATION_3;
			}
		} else {
			if ( side == 1 ) {
				this.targetPosition = PRESET_POSITION_2;
				this.targetRotation = PRESET_ROTATION_2;
			} else {
				this.targetPosition = PRESET_POSITION_4;
				this.targetRotation = PRESET_ROTATION_4;
			}
		}
		if ( !animated ) {
			this.animationStarted = false;
			this.camera.setPosition(this.targetPosition.x, this.targetPosition.y, this.targetPosition.z);
			this.camera.setRotation(this.targetRotation.x, this.targetRotation.y);
		}
	}
	
	public void update() {
		if ( !this.animationStarted ) return;
		long now = System.currentTimeMillis();
		Vector3f nowPosition = new Vector3f(this.targetPosition);
		Vector2f nowRotation = new Vector2f(this.targetRotation);
		// Linear blend: 250 ms into a 1000 ms animation places the pose at the initial value plus
		// 0.25 of the way to the target, for position and rotation alike.
		if ( now - this.initialTimeMillis < this.animationDuration) {
			// from initialPosition to target
			nowPosition.sub(this.initialPosition);
			nowPosition.mul( (now - this.initialTimeMillis) / ((float)animationDuration) );
			nowPosition.add(this.initialPosition);
			nowRotation.sub(this.initialRotation);
			nowRotation.mul( (now - this.initialTimeMillis) / ((float)animationDuration) );
			nowRotation.add(this.initialRotation);
		} else {
			// Once the duration has passed, the pose is set exactly to the target and the
			// animation ends.
			this.animationStarted = false;
		}
		this.camera.setPosition(nowPosition.x, nowPosition.y, nowPosition.z);
		this.camera.setRotation(nowRotation.x, nowRotation.y);
	}

}
