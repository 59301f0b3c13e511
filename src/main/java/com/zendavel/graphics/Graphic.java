/*
 * Holds the size, position and motion shared by the game's sprites. Each instance owns one
 * GCoordinates, whose center getters and setters convert to and from the top-left mX/mY using the
 * live width and height. The Speed field is left for subclasses to assign, since this class never
 * creates one.
 */
package com.zendavel.graphics;

/**
 * This base class manages properties that are common to all phisic objects
 *
 */
public abstract class Graphic {

	private GCoordinates mCoordinates = new GCoordinates();
	protected Speed mSpeed;

	public int width;
	public int height;	

	public Graphic(int _width, int _height) {
		width = _width;
		height = _height;
	}

	public GCoordinates getCoordinates() {
		return mCoordinates;
	}

	public Speed getSpeed() {
		return mSpeed;
	}

	public class GCoordinates extends Coordinates {
		// in an inner class, to have easy access at width and height

		@Override
		public float getXCenter() {
			// width / 2 is integer division, so an odd width of 33 offsets the center by 16, not
			// 16.5. The setter uses the same offset, so setting a center and reading it back gives
			// the same value.
			return super.mX + width / 2;
		}

		@Override
		public void setXCenter(float value) {
			super.mX = value - width / 2;
		}

		@Override
		public float getYCenter() {
			return super.mY + height / 2;
		}

		@Override
		public void setYCenter(float value) {
			super.mY = value - height / 2;

		}

	}

	public class Speed {

		private float mXDirection;
		private float mYDirection;
		private float mX = 0; 
		private float mY = 0; 

		public float getXDirection() {
			return mXDirection;
		}
		
		public void setXDirection(float direction) {
			mXDirection = direction;
		}
		
		public void toggleXDirection() {
			// left becomes right, and vice versa
			mXDirection = -mXDirection;
		}

		public float getYDirection() {
			return mYDirection;
		}
		
		public void setYDirection(float direction) {
			mYDirection = direction;
		}
		
		public void toggleYDirection() {
			mYDirection = -mYDirection;
		}

		public float getX() {
			return mX;
		}
		
		public void setX(float speed) {
			mX = speed;
		}

		public float getY() {
			return mY;

		}
		
		public void setY(float speed) {
			mY = speed;
		}
		
		@Override
		public String toString() {
			String xDirection;
			
			// Any direction that is not positive, including zero, is reported as left.
			if (mXDirection > 0) {
				xDirection = "right";
			} else {
				xDirection = "left";
			}
			
			return "Speed: x: " + mX +
					" | y: " + mY +
					" | xDirection: " + xDirection;
		}
	}

}
