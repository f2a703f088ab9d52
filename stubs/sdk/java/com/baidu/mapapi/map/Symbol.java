// Stand-in for the Baidu map SDK 2.x drawing style of a Graphic: line colour and width, or surface
// colour with a fill flag (status 1 fills) and an outline stroke.
package com.baidu.mapapi.map;

public class Symbol {
	Color lineColor;
	int lineWidth;
	Color surfaceColor;
	int surfaceStatus;
	Stroke stroke;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int alpha, int red, int green, int blue) {
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		int argb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	public static class Stroke {
		final int width;
		final Color color;

		public Stroke(int width, Color color) {
			this.width = width;
			this.color = color;
		}
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}

	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		surfaceColor = color;
		surfaceStatus = status;
		this.stroke = stroke;
	}
}
