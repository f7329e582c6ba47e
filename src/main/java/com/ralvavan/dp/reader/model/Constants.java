package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.Serializable;

/**
 * Geometry value types, model enums and small parsing helpers.
 */
public class Constants {

	public enum AVEDocumentType { AVEDocumentTypePdf, AVEDocumentTypeMag }

	/** Default and null both mean SmartFitCenter. */
	public enum PageDisplay { PageDisplayDefault, PageDisplayFit, PageDisplayFill, PageDisplaySmartFit, PageDisplaySmartFitCenter, PageDisplaySmartFill }

	public enum ReadingZoneType { ReadingZoneTypeText, ReadingZoneTypeTitle, ReadingZoneTypeImage }

	public enum FileSourceType { File, URL, Folder }

	/**
	 * Returns the attribute's value, or null when it is absent or the node has no attributes (text nodes).
	 */
	public static String attributeValue(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		Node attribute = attributes == null ? null : attributes.getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/** True for "true" (any case) or "1", false otherwise. */
	public static boolean parseBoolean(String s) {
		return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equals("1"));
	}

	/** The int value, or 0 for null or unparsable input. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static RectF convertToAndroidRect(Rect r) {
		return new RectF((float) r.origin.x, (float) r.origin.y, (float) (r.origin.x + r.size.width), (float) (r.origin.y + r.size.height));
	}

	public static class Point implements Serializable {
		private static final long serialVersionUID = 1L;
		public double x, y;

		public Point() {
		}

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class Size implements Serializable {
		private static final long serialVersionUID = 1L;
		public double width, height;

		public Size(double width, double height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * A rect in pixels, or in page fractions (0..1) for relative rects. Origin and size are never null.
	 */
	public static class Rect implements Serializable {
		private static final long serialVersionUID = 1L;
		public Point origin = new Point();
		public Size size = new Size(0, 0);

		public Rect() {
		}

		public Rect(double x, double y, double w, double h) {
			origin.x = x;
			origin.y = y;
			size.width = w;
			size.height = h;
		}

		public Rect(Rect r) {
			set(r);
		}

		public void set(Rect r) {
			origin.x = r.origin.x;
			origin.y = r.origin.y;
			size.width = r.size.width;
			size.height = r.size.height;
		}

		@Override
		public Object clone() {
			return new Rect(this);
		}

		public boolean contains(Point p) {
			return p.x >= origin.x && p.x < origin.x + size.width && p.y >= origin.y && p.y < origin.y + size.height;
		}

		public Point getCenter() {
			return new Point(origin.x + size.width / 2, origin.y + size.height / 2);
		}

		/**
		 * Writes this ∩ other into other (not into this). Disjoint rects leave other with a 0x0 size.
		 * @return whether the intersection is not empty
		 */
		public boolean intersect(Rect other) {
			double left = Math.max(origin.x, other.origin.x);
			double top = Math.max(origin.y, other.origin.y);
			double right = Math.min(origin.x + size.width, other.origin.x + other.size.width);
			double bottom = Math.min(origin.y + size.height, other.origin.y + other.size.height);
			boolean intersects = right > left && bottom > top;
			other.origin.x = left;
			other.origin.y = top;
			other.size.width = intersects ? right - left : 0;
			other.size.height = intersects ? bottom - top : 0;
			return intersects;
		}

		public boolean isIntersect(Rect r) {
			return intersect(new Rect(r));
		}

		public boolean isEqual(Rect r) {
			return origin.x == r.origin.x && origin.y == r.origin.y && size.width == r.size.width && size.height == r.size.height;
		}

		/** Returns a new rect bounding both; the operands are left unchanged. */
		public Rect union(Rect r) {
			double left = Math.min(origin.x, r.origin.x);
			double top = Math.min(origin.y, r.origin.y);
			double right = Math.max(origin.x + size.width, r.origin.x + r.size.width);
			double bottom = Math.max(origin.y + size.height, r.origin.y + r.size.height);
			return new Rect(left, top, right - left, bottom - top);
		}

		/** Returns a new rect grown by m on every side. */
		public Rect addMargin(double m) {
			return new Rect(origin.x - m, origin.y - m, size.width + 2 * m, size.height + 2 * m);
		}

		public boolean isEmpty() {
			return size.width <= 0 || size.height <= 0;
		}

		/** True when the rect holds page fractions. */
		public boolean isRelative() {
			return size.width <= 1 && size.height <= 1;
		}

		public RectF toRectF() {
			return convertToAndroidRect(this);
		}

		@Override
		public String toString() {
			return "Rect [x=" + origin.x + ", y=" + origin.y + ", w=" + size.width + ", h=" + size.height + "]";
		}
	}
}
