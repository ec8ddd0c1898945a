/*
 * Drives a computer striker as a two-state machine: in defense it slides along its defense line
 * following the puck's z, and in attack it heads for a point just behind the puck to hit it. input
 * moves it each frame by speed times elapsed time, then switches mode on puck speed, table half
 * and collisions, while update only refreshes the model matrix. init must run first to set the
 * speeds, the mode and the aim offset.
 */
package com.caldalix.hockey;

import com.caldalix.hockeycommon.config.StrikerDimension;
import com.caldalix.hockeycommon.config.TableDimension;

import org.joml.Vector3f;
import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Scene;

public class BotPlayer extends HockeyPlayer {
	
	private static final float MAX_DEFENSE_SPEED_MAX = 2.0f;
	private static final float MAX_ATTACK_SPEED_MAX = 5.0f;
	
	private static final int MODE_DEFENSE = 1;
	private static final int MODE_ATTACK = 2;
	
	private int mode;
	private float random;
	
	public BotPlayer(int side,HockeyPuck puck) {
		super("bot-player"+side,"cogneur-model",side,puck);
		this.setName("Bot "+side);
	}
	
	@Override
	public void init(Window window, Scene scene, Render render) {
		super.init(window, scene, render);		
		this.setScale(0.1f);
		this.home();
		this.updateModelMatrix();
		scene.addEntity(this);
		this.setMaxAttackSpeed(MAX_ATTACK_SPEED_MAX);
		this.setMaxDefenseSpeed(MAX_DEFENSE_SPEED_MAX);
		this.mode = MODE_DEFENSE;
		this.changeRandom();
	}
	
	// random offset in [-0.05, 0.05) applied to the bot's aim
	private float changeRandom() {
		this.random = 0.1f* (float) Math.random() - 0.05f;
		return this.random;
	}
	
	@Override
	public void input(Window window, Scene scene, long diffTimeMillis,boolean inputConsumed) {
		// With zero elapsed time the step is zero, and if the bot already sits on its target the
		// defense branch would compute 0 divided by 0.
		if (diffTimeMillis  == 0) {
			return;
		}
		Vector3f position = this.getPosition();
		Vector3f nextPosition = new Vector3f(position);
		if ( this.mode == MODE_DEFENSE ) {
			// For example 2.0 units per second over 16 ms gives a step of 0.032.
			float distance = this.maxDefenseSpeed*diffTimeMillis/1000.0f;
			// The target follows the puck's z plus the random offset, clamped so the bot stays
			// within ±0.45 minus its ray (ray 0.1 gives [-0.35, 0.35]).
			float targetZ = Math.clamp(this.getPuck().getPosition().z + this.random, TableDimension.GOAL_MIN_Z + this.getRay(), TableDimension.GOAL_MAX_Z - this.getRay());
			Vector3f target = new Vector3f(this.defenseLine,position.y,targetZ);
			Vector3f toTarget = new Vector3f(target).sub(position);
			float targetDistance = toTarget.length();
			if ( targetDistance < distance ) {
				nextPosition.set(target);
			} else {
				nextPosition.add(toTarget.mul(distance/targetDistance));
			}
			checkCollisionWithPuck(position,nextPosition,diffTimeMillis);
			// A product of two x values is positive when both share a sign, so this switches to
			// attack when the puck is slow, on the bot's half, and either moving toward that half
			// or slower than the defense speed.
			if (  this.getPuck().getSpeed() < this.maxAttackSpeed 
					&& this.getPuck().getPosition().x*position.x > 0
					&& ( this.getPuck().getDirection().x*position.x > 0 || this.getPuck().getSpeed() < maxDefenseSpeed ) ) {
				this.mode = MODE_ATTACK;
				if ( trace ) {
					System.out.println(String.format("%d DEFENSE>ATTACK puckSpeed=%7.3f", System.currentTimeMillis(),this.getPuck().getSpeed()));
				}
			}
		} else if ( this.mode == MODE_ATTACK ) {
			float distance = this.maxAttackSpeed*diffTimeMillis/1000.0f;
			Vector3f target = new Vector3f(this.getPuck().getPosition());
			float sign = Math.signum(position.x);
			// Aim two puck radii beyond the puck on the bot's own x side, so the bot strikes from
			// behind; with the bot at negative x and puck ray 0.03 the target is puck.x minus
			// 0.06.
			target.x += sign * 2 * this.getPuck().getRay();
			target.z += this.random;
			if ( side == 1 && target.x > this.defenseLine 
					|| side == 2 && target.x < this.defenseLine ) {
				target.x = this.defenseLine;
			}
			Vector3f toTarget = new Vector3f(target).sub(position);
			if ( toTarget.length() > StrikerDimension.EPSILON_DIST ) {
				nextPosition.add(toTarget.normalize().mul(distance));
			} else {
				nextPosition.set(target);
			}
			boolean collision = this.checkCollisionWithPuck(position, nextPosition, diffTimeMillis);
			// Returning to defense picks a new random offset, so each attack aims slightly
			// differently.
			if ( collision || this.getPuck().getSpeed() > maxAttackSpeed || this.getPuck().getPosition().x*position.x < 0 ) {
				this.mode = MODE_DEFENSE;
				if ( trace ) {
					System.out.println(String.format("%d ATTACK>DEFENSE puckSpeed=%7.3f", System.currentTimeMillis(),this.getPuck().getSpeed()));
				}
				changeRandom();
			}
		}
	}
	
	@Override
	public void update(Window window, Scene scene, long interval) {
		this.updateModelMatrix();
	}

	@Override
	public boolean isRemote() {
		return false;
	}
	
}
