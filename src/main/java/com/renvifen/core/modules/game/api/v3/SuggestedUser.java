/*
 * Represents one entry in a game list that is either a suggested opponent or a tournament, built
 * from a User or a TournamentDto by the two static factories. It answers the GameListEntry
 * questions with fixed values: never game over, never their turn, no last-move date, and a
 * creation date taken when the object is built. Its type is carried in JSON as an integer code
 * through the paired Gson serializer and deserializer. Entries sort by type first and then by
 * display name.
 */
package com.renvifen.core.modules.game.api.v3;

import android.view.View;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.lang.reflect.Type;
import java.util.Date;

public class SuggestedUser implements Comparable<SuggestedUser>, GameListEntry {
    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

	/**
	 * Each constant carries an explicit numeric code, which is what goes over JSON. The codes are
	 * not the ordinals: Tournament is 10000 while its ordinal is 11.
	 */
	public enum SuggestedUserType {
		Unknown(0),
		Facebook(1),
		Buddy(2),
		Bot(3),
		
		FacebookFriendsWithThisGame(4),
		BuddiesWithThisGame(5),
		FacebookFriendsWithDifferentGame(6),
		FacebookFriendsWithoutAccounts(7),
		BotBuddy(8),
		RandomBots(9),
        Tournament(10000),
		;

		private int value;
		private SuggestedUserType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		
		/**
		 * Overloads the built-in valueOf(String) with a lookup by code. It scans every constant,
		 * so any code that matches none becomes Unknown instead of throwing; for example, 42 gives
		 * Unknown.
		 */
		public static SuggestedUserType valueOf(int value) {
			for (SuggestedUserType type : SuggestedUserType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return Unknown;
		}
	}

	private long id;
	private String name;
	private String displayName;
	private String pictureSmall;
	private String pictureMedium;
	private String pictureLarge;
	private Date lastLoginDate;
	/**
	 * Set when the object is constructed, so entries made by fromUser or fromTournament report
	 * their creation time through getCreatedDate.
	 */
	private Date createdDate = new Date();
	private SuggestedUserType type;
	private String facebookUserId;
	private int level;

    /**
     * Marked transient so the attached row view is left out of Gson and Java serialization.
     */
    private transient View view;

	/**
	 * Writes the enum as its code rather than its name; for example, Bot is written as 3. It only
	 * takes effect once registered as a type adapter on a Gson builder.
	 */
	public static JsonSerializer<SuggestedUserType> suggestedUserTypeSerializer = new JsonSerializer<SuggestedUserType>() {
		@Override
		public JsonElement serialize(SuggestedUserType suggestedUserType, Type type, JsonSerializationContext jsonSerializationContext) {
			return new JsonPrimitive(suggestedUserType.getValue());
		}
	};
	
	/**
	 * Reads the JSON element as an int and maps it through valueOf(int), so codes added on the
	 * server but unknown here come back as Unknown.
	 */
	public static JsonDeserializer<SuggestedUserType> suggestedUserTypeDeserializer = new JsonDeserializer<SuggestedUserType>() {
		@Override
		public SuggestedUserType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
			return SuggestedUserType.valueOf(jsonElement.getAsInt());
		}
	};
	
	@Override
	public EntryType getEntryType() {
		return EntryType.Suggestion;
	}

	@Override
	public boolean isTournament() {
		return getType() == SuggestedUserType.Tournament;
	}

	/**
	 * Copies the name, display name, id and the medium and large picture URLs. pictureSmall is
	 * left null and the type is set to Unknown.
	 */
	public static SuggestedUser fromUser(User user) {
		final SuggestedUser suggestedUser = new SuggestedUser();
		suggestedUser.setDisplayName(user.getDisplayName());
		suggestedUser.setName(user.getName());
		suggestedUser.setPictureMedium(user.getPictureUrlMedium());
		suggestedUser.setPictureLarge(user.getPictureUrlLarge());
		suggestedUser.setType(SuggestedUserType.Unknown);
		suggestedUser.setId(user.getUserId());
		return suggestedUser;
	}

    /**
     * The tournament icon URL fills both picture sizes. The id stays at its default of 0, so
     * tournaments are told apart by type, not by id.
     */
    public static SuggestedUser fromTournament(TournamentDto tournament) {
        final SuggestedUser suggestedUser = new SuggestedUser();
        suggestedUser.setDisplayName(tournament.getName());
        suggestedUser.setName(tournament.getName());
        suggestedUser.setPictureMedium(tournament.getIconUrl());
        suggestedUser.setPictureLarge(tournament.getIconUrl());
        suggestedUser.setType(SuggestedUserType.Tournament);
        return suggestedUser;
    }

	public SuggestedUser() {
		
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPictureSmall() {
		return pictureSmall;
	}
	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}
	public String getPictureMedium() {
		return pictureMedium;
	}
	public void setPictureMedium(String pictureMedium) {
		this.pictureMedium = pictureMedium;
	}
	public String getPictureLarge() {
		return pictureLarge;
	}
	public void setPictureLarge(String pictureLarge) {
		this.pictureLarge = pictureLarge;
	}
	public Date getLastLoginDate() {
		return lastLoginDate;
	}
	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
	public SuggestedUserType getType() {
		return type;
	}
	public void setType(SuggestedUserType type) {
		this.type = type;
	}

    public String getFacebookUserId() {
        return this.facebookUserId;
    }

    public int getLevel() {
        return this.level;
    }

	/**
	 * Entries of the same type compare by display name. Otherwise they compare by enum declaration
	 * order, not by numeric code: Buddy (ordinal 2) against Bot (ordinal 3) gives -1, so buddies
	 * sort first. Both entries need a non-null type, and entries of equal type need a non-null
	 * display name on the receiver.
	 */
	@Override
	public int compareTo(SuggestedUser suggestedUser) {
		if (suggestedUser.type == type) {
			return displayName.compareTo(suggestedUser.displayName);
		} else {
			return type.ordinal() - suggestedUser.type.ordinal();
		}
	}

    public View getView() { return view; }
    public void setView(View view) { this.view = view; }

    /**
     * True only for the two types that describe people who have no game with this user here:
     * friends playing a different game, and friends without accounts.
     */
    public boolean isPhantom() {
        return type == SuggestedUserType.FacebookFriendsWithDifferentGame || type == SuggestedUserType.FacebookFriendsWithoutAccounts;
    }
}
