package com.belronix.apps.collage;

//
// EdgeWarper returns a set of (u,v) texture x,y coordinates
// to warp the texture to match the shape of the card.
//
public class EdgeWarper
{
	float[] points;
	
	/**
	 * The array itself is kept, so later writes to it change what warp uses.
	 */
	public EdgeWarper(float[] cardpts)
	{
		points = cardpts;
	}
	
	/**
	 * The card's first three points are the origin and the ends of the x and y edges, so it needs
	 * six floats. The texture holds interleaved x,y pairs and is overwritten in place, and an odd
	 * trailing value is left alone. With card 0,0, 100,0, 0,50, the point 30,20 stays 30,20 and
	 * the point -10,5 becomes -10,5.
	 */
	private void warpPoints(float [] card, float[] texture)
	{
		Vec2 Vx, Vy, t;
		float px, py;
		int i;
		
		Vx = new Vec2(card[2] - card[0], card[3] - card[1]);
		Vy = new Vec2(card[4] - card[0], card[5] - card[1]);
		int arrayLen = texture.length >> 1;
		float originX = card[0];
		float originY = card[1];
		
		// Convert all of the x,y coordinates into alpha, beta array
		// for texture fill.
		for(i = 0; i < arrayLen; i++)
		{
			px = texture[i*2];
			py = texture[(i*2) + 1];
			
			// "t" Maps the value of the vertex
			t = new Vec2(px - originX, py - originY);
			
			// Now for some funky trigonometry
			
			double angle = Vx.angleTo(t);
			double length = Vy.distanceToLine(originX, originY, px, py);
			// At the origin itself the angle is NaN, the comparison fails and the result stays 0.
			if (angle > Math.PI/2)
			{
				length = -length;
			}
			texture[2*i] = (float)length;
			
			angle = Vy.angleTo(t);
			length = Vx.distanceToLine(originX, originY, px, py);
			if (angle > Math.PI/2)
			{
				length = -length;
			}
			texture[(2*i) + 1] = (float)length;
		}
	}
	
	public void warp (float[]texture)
	{
		warpPoints(points, texture);
	}
	
	class Vec2
	{
		public Vec2(float px, float py)
		{
			x = px;
			y = py;
		}
		
		public double length()
		{
			return Math.sqrt(x*x + y*y);
		}
		
		public double distanceToLine(float x1, float y1, float x2, float y2)
		{
			// Math.abs(double) returns a double, convert to doubles as we go
			return Math.abs((double)(x*y1 - y*x1) + (x2*y - y2*x)) / this.length();
		}
		
		public double angleTo(Vec2 vector)
		{
			return Math.acos((vector.x*x+vector.y*y)/(vector.length()*this.length()));
		}
		
		//
		// Member variables of Vec2
		//
		float x;
		float y;
	}
}
