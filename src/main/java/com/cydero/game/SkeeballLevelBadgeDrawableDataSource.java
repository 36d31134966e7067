/*
 * Supplies the inherited getUnderlyingIntegerIntegerMap with an integer-to-integer map built once
 * from ten private badge constants. Each constant pairs a zero-based level (0 to 9) with a level
 * badge drawable resource id. The enum first builds a level-to-constant map. That map and
 * GET_DRAWABLE_RES_ID_FUNCTION are then passed to FP.applyCosliceMorphism, and the result is
 * cached on the instance.
 */
package com.cydero.game;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.skeeball.R;
import com.renvifen.core.modules.tournaments.datasource.LevelToResIdLevelBadgeDrawableDataSource;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SkeeballLevelBadgeDrawableDataSource extends LevelToResIdLevelBadgeDrawableDataSource {

	private static final String TAG = SkeeballLevelBadgeDrawableDataSource.class.getCanonicalName();
	/**
	 * Stays null until the first getUnderlyingIntegerIntegerMap call, then holds the cached result
	 * for this instance.
	 */
	Map<Integer, Integer> underlyingIntegerIntegerMap = null;

	/**
	 * Synchronized on the instance, so concurrent first calls build the map once and every caller
	 * gets the same map object.
	 */
	@Override
	public synchronized Map<Integer, Integer> getUnderlyingIntegerIntegerMap() {
		if(underlyingIntegerIntegerMap == null){
			Map<Integer, SkeeballLevelBadge> integerSkeeballLevelBadgeMap =
					SkeeballLevelBadge.getIntegerSkeeballLevelBadgeMap();
			underlyingIntegerIntegerMap =
					FP.applyCosliceMorphism(SkeeballLevelBadge.GET_DRAWABLE_RES_ID_FUNCTION,
							integerSkeeballLevelBadgeMap);
		}
		return underlyingIntegerIntegerMap;
	}

	/**
	 * Constant names count from 1 while the level field counts from 0, so LEVEL_1 is stored under
	 * key 0 and LEVEL_10 under key 9.
	 */
	private enum SkeeballLevelBadge {
		LEVEL_1(0, R.drawable.level_badge_1),
		LEVEL_2(1, R.drawable.level_badge_2),
		LEVEL_3(2, R.drawable.level_badge_3),
		LEVEL_4(3, R.drawable.level_badge_4),
		LEVEL_5(4, R.drawable.level_badge_5),
		LEVEL_6(5, R.drawable.level_badge_6),
		LEVEL_7(6, R.drawable.level_badge_7),
		LEVEL_8(7, R.drawable.level_badge_8),
		LEVEL_9(8, R.drawable.level_badge_9),
		LEVEL_10(9, R.drawable.level_badge_10);

		int level;
		int drawableResId;

		/**
		 * Lazily filled and shared by every data source instance, because it is static on the
		 * enum.
		 */
		static Map<Integer, SkeeballLevelBadge> integerSkeeballLevelBadgeMap = null;

		SkeeballLevelBadge(int level, int drawableResId) {
			this.level = level;
			this.drawableResId = drawableResId;
		}

		@NotNull
		static synchronized Map<Integer, SkeeballLevelBadge> getIntegerSkeeballLevelBadgeMap(){
			if(integerSkeeballLevelBadgeMap == null){
				integerSkeeballLevelBadgeMap = new HashMap<Integer, SkeeballLevelBadge>();
				for(SkeeballLevelBadge skeeballLevelBadge : SkeeballLevelBadge.values()){
					integerSkeeballLevelBadgeMap.put(skeeballLevelBadge.level, skeeballLevelBadge);
				}
			}
			return integerSkeeballLevelBadgeMap;
		}

		/**
		 * Pulls out only the drawable id, boxed as an Integer, from a badge.
		 */
		final static Function<SkeeballLevelBadge, Integer> GET_DRAWABLE_RES_ID_FUNCTION =
				new Function<SkeeballLevelBadge, Integer>() {
					@NotNull
					@Override
					public Integer evaluate(@NotNull SkeeballLevelBadge skeeballLevelBadge) {
						return skeeballLevelBadge.drawableResId;
					}
				};
	}
}
