/*
 * Defines the abstract base for on-screen objects, holding position, size, visibility, a tick
 * counter and a state value, with empty update and paint hooks for subclasses to fill. The canvas
 * and current scene are static, so all sprites share them. Saving and loading cover only the
 * visibility flag, so both must be used as a pair.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	public static GameCanvas canvas;
	public static final byte DIR_LEFT = 1, DIR_RIGHT = 2, DIR_UP = 3,
			DIR_DOWN = 4;
	public static final byte MODE_ONCE = 1, MODE_LOOP = 2, MODE_PINGPONG = 3;
	public int layer;
	public int scale = 1;
	public int x, y;
	public int width, height;
	public boolean visible;
	public int tick;
	/**
	 * Set to one of the DIR constants by the setDir methods.
	 */
	public int state;
	public static WorldMapRenderer currentScene;

	public void update() {
	};

	public void paint(Graphics g) {
	};

	public static void setCanvas(GameCanvas c) {
		Sprite.canvas = c;
	}

	public void save(DataOutputStream dos) {
		try {
			dos.writeBoolean(visible);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void load(DataInputStream dis) {
		try {
			this.visible = dis.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The counter runs from 0 up to ticks and then returns to 0, so one cycle takes ticks + 1
	 * calls; with ticks = 3 it goes 0, 1, 2, 3, 0.
	 */
	public final void tickOrReset(int ticks) {
		if (tick >= ticks)
			resetTick();
		else
			tick();
	}

	public void tick() {
		tick++;
	}

	public final void resetTick() {
		tick = 0;
	}

	public final void setDirRight() {
		state = DIR_RIGHT;
	}

	public final void setDirLeft() {
		state = DIR_LEFT;
	}

	public final void setDirUp() {
		state = DIR_UP;
	}

	public final void setDirDown() {
		state = DIR_DOWN;
	}

	public final void moveX(int dx) {
		x += dx;
	}

	public final void moveY(int dy) {
		y += dy;
	}

	public final void show() {
		visible = true;
	}

	public final void hide() {
		visible = false;
	}

	/**
	 * Treats y as the bottom edge, with the box reaching upward by height; with y = 10 and height
	 * = 5 it spans 5 to 10. The comparisons are strict, so boxes that only touch do not overlap.
	 */
	public final boolean overlaps(Sprite other) {
		return (x + width > other.x) && (x < other.x + other.width)
				&& (y - height < other.y) && (y > other.y - other.height);
	}
}
