/*
 * Holds the app's shared enumerations. Most of them pair each constant with an integer code and
 * offer a static valueOf(int). That method scans values() in order and returns a fallback constant
 * when nothing matches, so an unknown code never throws. Several enums override toString to return
 * that code as digits, so string concatenation or logging prints the number rather than the
 * constant name. IapContext treats its codes as bit flags that are combined into one int.
 * CommodityItemType is sent through a Parcel by ordinal, and CurrencyType reads localized plural
 * names from the application's resources.
 */
package com.renvifen.core.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.CommodityKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Enums {
	private static final String TAG = Enums.class.getCanonicalName();

	/**
	 * Each constant carries a display name, which fromString matches, and a leaderboard id string;
	 * only CLASSIC is given a non-empty id.
	 */
	public enum MachineType {
		UNKNOWN("Unknown", ""),
		CLASSIC("Classic", "CgkIxZ3eta0OEAIQAQ"),
		BASKETBALL("Basketball", ""),
		GALAXY("Galaxy", ""),
		PINBALL("Pinball", ""),
		CANDYLAND("Candy", ""),
		WESTERN("Western", ""),
		JUNGLE("Jungle", ""),
		PIRATE("Pirate", ""),
		FARM("Farm", ""),
		WINTER("Winter", ""),
		CARNIVAL("Carnival", ""),
		CASINO("Casino", ""),
		GOLF("Golf", "");

		private String name;
		private String leaderboardId;

		MachineType(String n, String l) {
			name = n;
			leaderboardId = l;
		}

		public String getName() {
			return name;
		}

		public String getLeaderboardId() {
			return leaderboardId;
		}

		/**
		 * Matches the display name exactly and case-sensitively, not the constant name: "Candy"
		 * yields CANDYLAND, while "CANDYLAND" or "candy" falls through to UNKNOWN. A null argument
		 * throws NullPointerException at the first equals call.
		 */
		public static MachineType fromString(String s) {
			return s.equals(CLASSIC.getName()) ? CLASSIC
					: s.equals(BASKETBALL.getName()) ? BASKETBALL
					: s.equals(GALAXY.getName()) ? GALAXY
					: s.equals(PINBALL.getName()) ? PINBALL
					: s.equals(CANDYLAND.getName()) ? CANDYLAND
					: s.equals(WESTERN.getName()) ? WESTERN
					: s.equals(JUNGLE.getName()) ? JUNGLE
					: s.equals(PIRATE.getName()) ? PIRATE
					: s.equals(FARM.getName()) ? FARM
					: s.equals(WINTER.getName()) ? WINTER
					: s.equals(CARNIVAL.getName()) ? CARNIVAL
					: s.equals(CASINO.getName()) ? CASINO
					: s.equals(GOLF.getName()) ? GOLF
					: UNKNOWN;
		}
	}

	public enum SSOType {
		Facebook(0), Google(1);

		private int value = 0;

		SSOType(int value) {
			this.value = value;
		}

		/**
		 * Returns the numeric code, so Google prints as "1"; use name() when the constant's
		 * identifier is wanted.
		 */
		public String toString() {
			return this.value + "";
		}
	}

	public enum Store {
		Unknown(0),
		AppleAppStore(1),
		GoogleCheckout(2),
		AmazonMarketplace(3),
		Facebook(4);

		private int value = 0;

		private Store(int value) {
			this.value = value;
		}

		/**
		 * This overload takes an int, so it coexists with the compiler-generated valueOf(String),
		 * which getEnum relies on. A code with no constant, such as 7, returns Unknown.
		 */
		public static Store valueOf(int value) {
			for (Store e : values()) {
				if (e.value == value) return e;
			}
			return Unknown;
		}

		/**
		 * Parses the constant identifier, such as "GoogleCheckout", through the generated
		 * valueOf(String), whose IllegalArgumentException is turned into Unknown. The numeric text
		 * that toString produces does not parse here: getEnum("2") returns Unknown, so numbers
		 * belong in valueOf(int). A null argument raises NullPointerException, which this catch
		 * does not handle.
		 */
		public static Store getEnum(String in) {
			try {
				return valueOf(in);
			} catch (IllegalArgumentException e) {
				return Unknown;
			}
		}

		public String toString() {
			return this.value + "";
		}
	}

	/**
	 * Each bundle has an integer id and a free flag set by constructor argument, not derived from
	 * the name. For example, MiniGolfPremium(20, true) reports isFree() as true. Id 34 has no
	 * constant, so valueOf(34) returns Unknown.
	 */
	public enum Bundle {
		Unknown(0, true),
		DiceFree(1, true),
		Dice(2, false),
		CheckersFree(3, true),
		CheckersPaid(4, false),
		GemsFree(5, true),
		Gems(6, false),
		RocksFree(7, true),
		Rocks(8, false),
		@Deprecated Gems1Free(9, true),
		Gems1(10, false),
		BubblesFree(11, true),
		BubblesPremium(12, false),
		@Deprecated Gems2(13, true),
		GemsPremium(14, false),
		PinoutFree(15, true),
		Pinout(16, false),
		Bubbles1(17, true),
		Bubbles2(18, true),
		MiniGolfFree(19, true),
		MiniGolfPremium(20, true),
		StubFree(21, true),
		StubPaid(22, false),
		PictureWarsFree(23, true),
		PictureWarsPremium(24, false),
		SkeeballFree(25, true),
		SkeeballPremium(26, false),
		SlideTriviaFree(27, true),
		SlideTriviaPremium(28, false),
		WordWarsFree(29, true),
		WordWarsPremium(30, true),
		MindShareFree(31, true),
		MindSharePremium(32, false),
		DiceUltimate(33, true),
		Snowpoc(35, true);

		private int value = 0;
		private boolean isFree;

		Bundle(int value, boolean free) {
			this.value = value;
			isFree = free;
		}

		public static Bundle valueOf(int value) {
			for (Bundle e : values()) if (e.value == value) return e;
			return Unknown;
		}

        /**
         * Compares constant identifiers case-insensitively after upper-casing both sides, so
         * "gemsfree" finds GemsFree. A null argument throws NullPointerException on the first pass
         * of the loop.
         */
        public static Bundle fromString(String bundleString){
            for(Bundle e : values()){
                String name = e.name();
                if(name.toUpperCase().equals(bundleString.toUpperCase())){
                    return e;
                }
            }
            return Unknown;
        }

		public int getId() {
			return value;
		}

		public String toString() {
			return this.value + "";
		}

		public boolean isFree() {
			return isFree;
		}
	}

	public enum Platform {
		Unknown(0),
		iOS(1),
        Android(2);

		private int value = 0;

		Platform(int value) {
			this.value = value;
		}

		public static Platform valueOf(int value) {
			for (Platform e : values()) if (e.value == value) return e;
			return Unknown;
		}

		public String toString() {
			return this.value + "";
		}
	}

    /**
     * The numeric id drives valueOf and toString, but writeToParcel stores ordinal() instead, and
     * the two happen to be equal for the current declaration order.
     */
    public enum CommodityItemType implements Parcelable {
        INVENTORY(0),
        SUBSCRIPTION(1),
        GIFT(2);

        private int id;

        CommodityItemType(int id){
            this.id = id;
        }

        /**
         * Unmatched ids map to INVENTORY; there is no unknown constant.
         */
        public static CommodityItemType valueOf(int id){
            for(CommodityItemType e : values()){
                if(e.getId() == id){
                    return e;
                }
            }
            return INVENTORY;
        }

        public int getId(){
            return id;
        }

        public String toString(){
            return getId() + "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal, and createFromParcel indexes values() with it. Reordering or
            // inserting constants therefore changes how existing parcels decode.
            dest.writeInt(ordinal());
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild parceled values.
         */
        public static Creator<CommodityItemType> CREATOR = new Parcelable.Creator<CommodityItemType>() {
            @Nullable
            public CommodityItemType createFromParcel(Parcel source) {
                // An int outside 0..2 would throw ArrayIndexOutOfBoundsException here, since there
                // is no bounds check.
                return CommodityItemType.values()[source.readInt()];
            }

            public CommodityItemType[] newArray(int size) {
                return new CommodityItemType[size];
            }
        };
    }

	/**
	 * The second argument is a coarser status code shared by paired outcomes. Both rejections map
	 * to 2, win and loss both map to 4, and both resignations map to 6.
	 */
	public enum DeviceGameStatus {
		EMPTY(0,-1),
		REQUEST(1,1),
		PLAYING(2,3),
		DEVICE_REJECTED(3,2),
		OPPONENT_REJECTED(4,2),
		DEVICE_WON(5,4),
		DEVICE_LOST(6,4),
		TIED(7,5),
		DEVICE_RESIGNED(8,6),
		OPPONENT_RESIGNED(9,6);

		private int value;
        private int mappedStatus;

		DeviceGameStatus(int value, int mappedStatus) {
			this.value = value;
            this.mappedStatus = mappedStatus;
		}

		public int getValue() {
			return this.value;
		}

        public int getMappedStatus(){
            return mappedStatus;
        }

        /**
         * True for every constant except EMPTY, REQUEST and PLAYING.
         */
        public boolean isGameOver(){
            return (
                    this == DEVICE_REJECTED   || this == OPPONENT_REJECTED   ||
                    this == DEVICE_WON        || this == DEVICE_LOST         ||
                    this == TIED              || this == DEVICE_RESIGNED     ||
                    this == OPPONENT_RESIGNED
            );
        }

		public static DeviceGameStatus valueOf(int value) {
			for (DeviceGameStatus e : values()) if (e.getValue() == value) return e;
			return EMPTY;
		}
	}

	public enum SubscriptionType {
		Unknown(0), Trial(1), Paid(2);
		private int value = 0;

		private SubscriptionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static SubscriptionType valueOf(int value) {
			for (SubscriptionType e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}
	}

	public enum AchievementIncrementMode {
		INCREMENT(0), SET(1);
		private int value = 0;

		private AchievementIncrementMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static AchievementIncrementMode valueOf(int value) {
			for (AchievementIncrementMode e : values()) if (e.getValue() == value) return e;
			return INCREMENT;
		}
	}

	public enum AchievementStatus {
		/**
		 * The codes are not contiguous: 15 follows 2, so valueOf(3) falls back to Incomplete.
		 */
		Incomplete(0), ReadyForCompletion(1), Complete(2), ClientMarkedReadyForCompletion(15);

		private int value = 0;
		private AchievementStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static AchievementStatus valueOf(int value) {
			for (AchievementStatus e : values()) if (e.getValue() == value) return e;
			return Incomplete;
		}
	}

	public enum AchievementRewardType {
		Unknown(0), Star(1), Commodity(2);

		private int value = 0;
		private AchievementRewardType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static AchievementRewardType valueOf(int value) {
			for (AchievementRewardType e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}
	}

	public enum AchievementTrackingMethod {
		Unknown(0), None(1), ClientTracksPerGame(2), ClientTracksCrossGame(3), ServerTracks(4);
		
		private int value = 0;
		private AchievementTrackingMethod(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
		
		public static AchievementTrackingMethod valueOf(int value) {
			for (AchievementTrackingMethod e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}
	}

	public enum AchievementType {
		Unknown(0), Goal(1), MetaAchievement(2), CyderoAchievement(3);

		private int value = 0;
		private AchievementType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static AchievementType valueOf(int value) {
			for (AchievementType e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}
	}

	public enum AchievementScope {
		Unknown(0), Default(1), Daily(2);

		private int value = 0;
		private AchievementScope(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static AchievementScope valueOf(int value) {
			for (AchievementScope e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}
	}

	public enum LedgerEntryType {
		UNKNOWN(0),
		PURCHASE_CREDIT(1),
		PURCHASE_DEBIT(2),
		IN_GAME_BONUS(3),
		IN_GAME_USE(4),
		INCENTIVIZED_INVITE(5),
		HOLIDAY_PROMOTION(6),
		CUSTOMER_SERVICE_ADMIN(7),
		DATA_MIGRATION(8),
		ADDRESS_BOOK_INVITE(9),
		OFFER_REDEMPTION(10),
		OFFER_REDEMPTION_ROLLBACK(11),
		V1_PURCHASE(12),
		V2_PURCHASE(13),
		V1_REDEEM_FREE_BONUS_ROLLS(14),
		V1_CREDIT_BONUS_ROLLS(15),
		V1_DEBIT_BONUS_ROLLS(16),
		JOIN_GAME_INCENTIVE(20),
		REFERRAL_INCENTIVE(21),
		REFERRED_USER_FINISHED_GAME(22),
		ACHIEVEMENT(23),
		END_OF_GAME_INCENTIVE(24),
		TUTORIAL_FINISH_BONUS(30),
		INCENTIVIZED_INVITE_APP_REQUEST(31),
		GAME_OVER_AWARD(32),
		FACEBOOK_CONNECT_BONUS(33),
		OUTAGE_CREDIT(40),
		PROMO_LAUNCH_TOOL(50),
		INCENTIVIZED_VIDEO_WATCHED(60),
		HOTFIX_SUBSCRIPTION_BUG(70),
		TOURNAMENT_ENTRY(80),
		TOURNAMENT_PRIZE(81),
        TOURNAMENT_BUDDIES_LIST_PRIZE(82),
        UNLOCK_ACHIEVEMENT_WITH_COINS(90),
		IAP_CORRECTION(100),
		SINGLE_PLAYER_LEVEL_ENTRY_FEE(110),
		INITIAL_CAPPED_INVENTORY_REFIL(120),
        GIFT_DEBIT(131),
        GIFT_CREDIT(132),
        GIFT_DEBIT_ROLLBACK(133),
		DICE_ULTIMATE_RANDOM_SKIN_AWARD(140),
		DICE_ULTIMATE_NO_ADS_FOR_PAID_USERS(141);

		private int value = 0;
		private LedgerEntryType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * An unmatched code such as 17 maps to PURCHASE_CREDIT, not UNKNOWN; the codes have gaps
		 * (17–19, 25–29 and others).
		 */
		public static LedgerEntryType valueOf(int value) {
			for (LedgerEntryType e : values()) if (e.getValue() == value) return e;
			return PURCHASE_CREDIT;
		}
	}

	/**
	 * Constants are keyed by commodity id. Each one links a CommodityKey and an Android plurals
	 * resource used for its display name.
	 */
	public enum CurrencyType {
		BONUS_ROLLS(1, CommodityKey.BonusRolls, R.plurals.currency_bonus_roll),
		COINS(2, CommodityKey.Coins, R.plurals.currency_coin);

		private int commodityId;
		private int namePluralsResource;
		private CommodityKey commodityKey;

		private CurrencyType(int commodityId, CommodityKey commodityKey, int namePluralsResource) {
			this.commodityId = commodityId;
			this.commodityKey = commodityKey;
			this.namePluralsResource = namePluralsResource;
		}

		public int getCommodityId() {
			return this.commodityId;
		}

		/**
		 * Any id other than 1 or 2 yields COINS.
		 */
		public static CurrencyType valueOf(int value) {
			for (CurrencyType e : values()) if (e.getCommodityId() == value) return e;
			return COINS;
		}

		/**
		 * Passes a count of 1, so it returns whichever plural form the device locale uses for one
		 * item.
		 */
		public String getName() {
			return getName(1);
		}

		public String getName(int count) {
            // getQuantityString chooses the plural form for count under the current locale's
            // plural rules, so 1 and 5 can return different words.
            return Application.getContext().getResources().getQuantityString(namePluralsResource, count);
		}

		public CommodityKey getCommodityKey() {
			return commodityKey;
		}
	}

	/**
	 * Codes are ordinals, so toString, getValue and valueOf all shift if constants are reordered.
	 */
	public enum TutorialType {
		TUTORIAL_TYPE_NONE,
		TUTORIAL_TYPE_1,
		TUTORIAL_TYPE_2,
		TUTORIAL_TYPE_3,
		TUTORIAL_TYPE_4;

		public static TutorialType valueOf(int index) {
			TutorialType[] types = values();

			// Indices outside 0..4, including negatives, fall back to TUTORIAL_TYPE_NONE.
			return index >= 0 && index < types.length ? types[index] : TUTORIAL_TYPE_NONE;
		}

		public String toString() {
			return ordinal() + "";
		}

		public int getValue() {
			return this.ordinal();
		}
	}

	/**
	 * Every constant except NONE owns a single bit, so several contexts can be ORed into one int.
	 * Only constants given a second argument carry an analytics source name; the rest leave it
	 * null.
	 */
	public enum IapContext {
		NONE(0x0),
		IAP_SCREEN(0x1, "menu"),
		IN_GAME(0x2, "in_game_screen"),
		FAST_TRACK_MORE(0x4),
		SLOT_MACHINE(0x8, "slot"),
		POWERUP_SELECT(0x10, "select"),
        FAST_TRACK_OPTION_3(0x20),
        FAST_TRACK_OPTION_4(0x40),
        FAST_TRACK_OPTION_5(0x80),
        PROMO_SALE(0x100),
        @Deprecated CHARACTER(0x200, "character"),
        RESTORE_PURCHASE(0x400, "restore_purchase"),
		LINK(0x800, "link"),
		TOURNAMENT(0x1000, "tournament"),
		ACHIEVEMENT(0x2000, "achievement"),
		REMOVE_ADS(0x4000, "remove_ads"),
		SCRATCHERS(0x8000, "scratchers");

		private int value;
		@Nullable private String analyticsSourceName;

		private IapContext(int value) {
			this.value = value;
		}

		private IapContext(int value, String analyticsName) {
			this.value = value;
			this.analyticsSourceName = analyticsName;
		}

		public int getValue() {
			return value;
		}

		public String getSource() {
			return getSource(value);
		}

		/**
		 * True when all of this constant's bits are set in context. Because NONE's value is 0,
		 * NONE matches every context.
		 */
		public boolean matchesMask(int context){
			return (value & context) == value;
		}

		/**
		 * Scans in declaration order and returns the first matching constant that has a name. For
		 * 0x9 (IAP_SCREEN | SLOT_MACHINE) the result is "menu", because IAP_SCREEN is declared
		 * first. NONE is skipped because its name is null.
		 */
		public static @NotNull String getSource(int context){
			for (IapContext iapContext : values()) {
				if(iapContext.matchesMask(context) && iapContext.analyticsSourceName != null) {
					return iapContext.analyticsSourceName;
				}
			}
			return "unknown";
		}

		/**
		 * Checks run in a fixed precedence, 3, then 4, then 5, then MORE. So 0x24 (OPTION_3 |
		 * MORE) gives "fast_track_3", and 0x4 alone gives "fast_track_4_more".
		 */
		public static String getFastTrack(int context) {
			return
					FAST_TRACK_OPTION_3.matchesMask(context) ? "fast_track_3" :
							FAST_TRACK_OPTION_4.matchesMask(context) ? "fast_track_4" :
									FAST_TRACK_OPTION_5.matchesMask(context) ? "fast_track_5" :
											FAST_TRACK_MORE.matchesMask(context) ? "fast_track_4_more" :
													"none";
		}

		/**
		 * Lists every constant whose bits are set, always including NONE. For example, 0x3 gives
		 * NONE, IAP_SCREEN and IN_GAME.
		 */
		public static List<IapContext> valuesOf(int context) {
			List<IapContext> result = new ArrayList<>();
			for (IapContext iapContext : values()) if (iapContext.matchesMask(context)) { result.add(iapContext); }

			return result;
		}

		/**
		 * Indexes by declaration position, not by bit value: valueOf(4) is SLOT_MACHINE, while
		 * fromValue(4) is FAST_TRACK_MORE.
		 */
		public static IapContext valueOf(int index) {
			IapContext[] contexts = values();

			return index >= 0 && index < contexts.length ? contexts[index] : NONE;
		}

		/**
		 * Needs an exact single value; a combined mask such as 0x3 matches no constant and returns
		 * NONE.
		 */
		public static IapContext fromValue(int value) {
			for (IapContext e : values()) if (e.getValue() == value) return e;
			return NONE;
		}
	}

	public enum StartContext {
		LobalPlay(-1),
		Unknown(0),
		Random(1),
		PostGameRematch(2),
		Username(3),
		Friend(4),
		RematchList(5),
		BotInitiatedRematch(6),
		BotRetentionChallenge(7),
		BotSlowRandom(8),
		AfterTurnOverlayFacebook(9),
		AfterTurnOverlayRematchList(10),
		AfterTurnOverlayStranger(11),
		BotPromo(12),
		FriendJoinPush(13),
		NotificationInbox(14),
		DeepLink(15),
		TournamentStandings(16),
		TournamentLeaderboards(17),
		TournamentNewGameMenu(18),
		TournamentTakeover(19),
		TournamentTakeoverMoreInfo(20),
		TournamentPostGame(21),
		TournamentDeepLink(22),
		TournamentMainMenu(23),
		TournamentAfterTurn(24),
		TournamentPromo(25),
		BotChallengeRequested(26),
		TournamentIncentivizedEntry(27),
		LeaderboardPlayerChallenged(28),
		TournamentReentry(29),
		SinglePlayer(30),
		FriendFinder(31),
		PhantomFacebookFriend(40),
		PhantomNUXGame(41);

		private int value = 0;
		private StartContext(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Codes start at -1 and jump from 31 to 40, and any code without a constant becomes
		 * Unknown.
		 */
		public static StartContext valueOf(int value) {
			for (StartContext e : values()) if (e.getValue() == value) return e;
			return Unknown;
		}

		public String toString() {
			return this.value + "";
		}
	}

	public enum Medium {
		SMS(0),
		EMAIL(1),
		FACEBOOK(2),
		WEB(3),
		TWITTER(4),
		/**
		 * UNKNOWN sits at 1024, well away from the contiguous 0–4 codes, and valueOf returns it
		 * for any unmatched code.
		 */
		UNKNOWN(1024);

		private int value;

        private Medium(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static Medium valueOf(int value) {
            for (Medium e : Medium.values()) if (e.getValue() == value) return e;
            return UNKNOWN;
        }
	}

	public enum TournamentStatus {
		UNKNOWN(0),
		PENDING(1),
		ACTIVE(2),
		DEACTIVATED(3);

		private int value;

		private TournamentStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static TournamentStatus valueOf(int value) {
			for (TournamentStatus e : values()) if (e.getValue() == value) return e;
			return UNKNOWN;
		}
	}

	public enum LeaderboardRankMethod {
		FIXED(0), PERCENTAGE(1);

		private int value = 0;

		private LeaderboardRankMethod(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static LeaderboardRankMethod valueOf(int value) {
			for (LeaderboardRankMethod e : values()) if (e.getValue() == value) return e;
			return FIXED;
		}
	}

	public enum ItemType {
		INVENTORY(0), SUBSCRIPTION(1), GIFTABLE(2);

		private int value;

		private ItemType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static ItemType valueOf(int value) {
			for (ItemType e : values()) if (e.getValue() == value) return e;
			return INVENTORY;
		}
	}

	public enum TournamentSubType {
		UNKNOWN(0), STANDARD(1), CHAMPIONSHIP(2);

		private int value;

		private TournamentSubType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static TournamentSubType valueOf(int value) {
			for (TournamentSubType e : values()) if (e.getValue() == value) return e;
			return UNKNOWN;
		}
	}

	public enum TournamentType {
		UNKNOWN(0), DAILY(1), WEEKLY(2), MONTHLY(3), LEVELED(4);

		private int value;

		private TournamentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public static TournamentType valueOf(int value) {
			for (TournamentType e : values()) if (e.getValue() == value) return e;
			// Unmatched codes, including 0 only if UNKNOWN were absent, would land here; since 0
			// maps to UNKNOWN, only codes outside 0–4 yield DAILY.
			return DAILY;
		}
	}

	public enum Games {
		DICE(0),
		CHECKERS(1),
		BACKGAMMON(2),
		FARKLE(3),
		GEMS(4),
		ROCKS(5),
		BUBBLES(6),
		PINOUT(7),
		MINIGOLF(8),
		STUB(9),
		PICTURE_WARS(10),
		SKEEBALL(11),
		SLIDETRIVIA(12),
		WORDWARS(13),
		MINDSHARE(14),
		SNOWPOC(15);

		private int value;

		private Games(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Unmatched codes fall back to DICE, the first game.
		 */
		public static Games valueOf(int value) {
			for (Games e : values()) if (e.getValue() == value) return e;
			return DICE;
		}

		public String toLowerString() {
			// A fixed English locale keeps the result the same on every device, so PICTURE_WARS
			// always becomes "picture_wars".
			return name().toLowerCase(Locale.ENGLISH);
		}
	}

	public enum AppRequestEntityType {
		OFFER(1),
		TURN_REQUEST(2),
        INVITE(3);

		private int value;

		AppRequestEntityType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Codes other than 1–3 fall back to INVITE.
		 */
		public static AppRequestEntityType valueOf(int value){
			for (AppRequestEntityType e : values()) if (e.getValue() == value) return e;
			return INVITE;
		}
	}
}
