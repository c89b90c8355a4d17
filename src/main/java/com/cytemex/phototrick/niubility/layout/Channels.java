/*
 * Declares the four top-level channels as enum constants, each holding an id, a label and a
 * primary and secondary ratio; the getters expose the id and both ratios to callers.
 */
package com.cytemex.phototrick.niubility.layout;

public interface Channels {
	/** 一级筛选菜单选项（频道） */
	public static enum Channel {
		/**
		 * The ids follow declaration order, from 0 for FILM to 3 for MOOD.
		 */
		FILM(0, "FILM", 0.5625f, 0.42553192f), KTV(1, "KTV", 0.75f, 0.5833333f), TV(2, "TV", 0.750f, 0.750f),MOOD(3, "MOOD", 0.750f, 0.750f);

		private int id;
		private String label;

		private float primaryRatio;

		private float secondaryRatio;

		private Channel(int id, String label, float primaryRatio, float secondaryRatio) {
			this.id = id;
			this.label = label;
			this.primaryRatio = primaryRatio;
			this.secondaryRatio = secondaryRatio;
		}

		public int getId() {
			return id;
		}

		public float getPrimaryRatio() {
			return primaryRatio;
		}

		public float getSecondaryRatio() {
			return secondaryRatio;
		}
	}
}
