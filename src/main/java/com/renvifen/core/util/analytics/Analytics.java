/*
 * Routes named analytics events to third-party analytics services and to an in-app log harness.
 * The static AnalyticsEvent constants give each event a default name and its recipients, sometimes
 * with a different event name for one service. An instance maps each recipient to a receiver
 * object in its constructor and then registers itself on the application event bus. Every log
 * overload except the Throwable one posts its work to a Handler bound to the constructing thread's
 * looper, so receivers are called there in posting order. Each dispatched event is also copied to
 * LogEventManager when its logs are enabled. setProperty goes straight to the Mixpanel receiver,
 * and inventory events keep a held-star count property current there.
 */
package com.renvifen.core.util.analytics;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.crittercism.app.Crittercism;
import com.google.gson.JsonElement;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.harness.LogEventManager;
import com.renvifen.core.util.analytics.log.AnalyticsLogEvent;
import com.renvifen.core.util.analytics.recipients.ChartBoostReceiver;
import com.renvifen.core.util.analytics.recipients.CrittercismReceiver;
import com.renvifen.core.util.analytics.recipients.FacebookReceiver;
import com.renvifen.core.util.analytics.recipients.FlurryReceiver;
import com.renvifen.core.util.analytics.recipients.GoogleAnalyticsReceiver;
import com.renvifen.core.util.analytics.recipients.HasOffersReceiver;
import com.renvifen.core.util.analytics.recipients.MixpanelReceiver;
import com.renvifen.core.util.analytics.recipients.MoPubReceiver;
import com.renvifen.core.util.analytics.recipients.RenviFenReceiver;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

import static com.renvifen.core.util.analytics.AnalyticsRecipient.CHARTBOOST;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.CRITTERCISM;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.FACEBOOK;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.FLURRY;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.GOOGLE_ANALYTICS;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.HASOFFERS;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.MIXPANEL;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.MOPUB;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.NANIGANS;
import static com.renvifen.core.util.analytics.AnalyticsRecipient.RENVIFEN;

/**
 * Each instance builds its own receivers and subscribes itself to the event bus. The static event
 * constants are shared by all instances.
 */
@SuppressWarnings("UnusedDeclaration")
public class Analytics {
    private static final String TAG = Analytics.class.getCanonicalName();

    public static final String NOTIFICATION_FIREABLE = "com.renvifen.core.analytics.notificationfireable";

    /**
     * Passed as true to the two-argument AnalyticsEvent constructor. Every event built that way
     * below also adds MIXPANEL explicitly, so Mixpanel is among its recipients whatever the flag
     * itself does.
     */
    private static final boolean IGNORE_DEFAULT_RECIPIENT = true;

    /**
     * CHARTBOOST is added to no other event, so through the event-based log overloads its receiver
     * only ever gets APP_install.
     */
    public static AnalyticsEvent APP_install = new AnalyticsEvent("APP_install").addRecipient(HASOFFERS).addRecipient(GOOGLE_ANALYTICS).addRecipient(CHARTBOOST).addRecipient(RENVIFEN);
    /**
     * NANIGANS is never put into RECEIVER_MAP, so the log overloads skip it: the null-receiver
     * check drops this recipient without any error.
     */
    public static AnalyticsEvent APP_open = new AnalyticsEvent("APP_open").addRecipient(NANIGANS);
    public static AnalyticsEvent ADS_Remove_Ads_Clicked = new AnalyticsEvent("ADS_Remove_Ads_Clicked");
    public static AnalyticsEvent ADS_Tournament_Used = new AnalyticsEvent("ADS_Tournament_Used");
    public static AnalyticsEvent ADS_MOBCLIX_fail_showing_buddies = new AnalyticsEvent("ADS_MOBCLIX_fail_showing_buddies");
    public static AnalyticsEvent ANDROID_back = new AnalyticsEvent("ANDROID_back");
    /**
     * The two-argument addRecipient also sets the name that one service sees. Here Mixpanel gets
     * "Crash" while the default name stays "SYSTEM_crash".
     */
    public static AnalyticsEvent SYSTEM_crash = new AnalyticsEvent("SYSTEM_crash").addRecipient(MIXPANEL, "Crash");
    public static AnalyticsEvent FB_brag_open = new AnalyticsEvent("FB_brag_open");
    public static AnalyticsEvent FB_brag_sent = new AnalyticsEvent("FB_brag_sent");

    public static AnalyticsEvent FB_connected = new AnalyticsEvent("FB_connected").addRecipient(MIXPANEL);

    public static AnalyticsEvent FB_connected_decline = new AnalyticsEvent("FB_connected_decline");
    public static AnalyticsEvent FB_invite_open = new AnalyticsEvent("FB_invite_open");
    /**
     * This event and NEW_invite_sms_sent both reach Mixpanel as "InviteSent". There they can be
     * told apart only by their params.
     */
    public static AnalyticsEvent FB_invite_sent = new AnalyticsEvent("FB_invite_sent").addRecipient(MIXPANEL, "InviteSent");
    public static AnalyticsEvent FB_invite_failed_no_session = new AnalyticsEvent("FB_invite_failed_no_session");
    public static AnalyticsEvent GAME_endofturn_gift_clicked = new AnalyticsEvent("GAME_endofturn_gift_clicked");
    public static AnalyticsEvent GAME_endofturn_gift_close = new AnalyticsEvent("GAME_endofturn_gift_close");
    public static AnalyticsEvent GAME_endofturn_gift_shown = new AnalyticsEvent("GAME_endofturn_gift_shown");
    public static AnalyticsEvent GAME_endofturn_new_facebook = new AnalyticsEvent("GAME_endofturn_new_facebook");
    public static AnalyticsEvent GAME_endofturn_new_random = new AnalyticsEvent("GAME_endofturn_new_random");
    public static AnalyticsEvent GAME_endofturn_new_rematch = new AnalyticsEvent("GAME_endofturn_new_rematch");
    public static AnalyticsEvent GAME_endofturn_nudge = new AnalyticsEvent("GAME_endofturn_nudge");
    public static AnalyticsEvent GAME_endofturn_playturn = new AnalyticsEvent("GAME_endofturn_playturn");
    public static AnalyticsEvent GAME_endofturn_rate_accept = new AnalyticsEvent("GAME_endofturn_rate_accept");
    public static AnalyticsEvent GAME_endofturn_rate_shown = new AnalyticsEvent("GAME_endofturn_rate_shown");
    public static AnalyticsEvent GAME_endofturn_rate_skip = new AnalyticsEvent("GAME_endofturn_rate_skip");
    public static AnalyticsEvent GAME_endofturn_shown = new AnalyticsEvent("GAME_endofturn_shown");
    public static AnalyticsEvent GAME_endofturn_start = new AnalyticsEvent("GAME_endofturn_start");
    public static AnalyticsEvent GAME_forfeit_accept = new AnalyticsEvent("GAME_forfeit_accept");
    public static AnalyticsEvent GAME_gameover = new AnalyticsEvent("GAME_gameover");
    public static AnalyticsEvent GAME_gameover_brag_click = new AnalyticsEvent("GAME_gameover_brag_click");
    public static AnalyticsEvent GAME_gameover_rematch_click = new AnalyticsEvent("GAME_gameover_rematch_click");
    public static AnalyticsEvent GAME_gameover_getmore = new AnalyticsEvent("GAME_gameover_getmore");
    public static AnalyticsEvent GAME_prestitial_show = new AnalyticsEvent("GAME_prestitial_show");
    public static AnalyticsEvent GAME_prestitial_turnstart = new AnalyticsEvent("GAME_prestitial_turnstart");
    /**
     * GAME_play and MIXPANEL_round_end both reach Mixpanel as "RoundEnd", although their default
     * names differ.
     */
    public static AnalyticsEvent GAME_play = new AnalyticsEvent("GAME_play").addRecipient(MIXPANEL, "RoundEnd");
    public static AnalyticsEvent HELP_contact_us = new AnalyticsEvent("HELP_contact_us");
    /**
     * HasOffers receives this event as "tutorial_finished", not as its default name.
     */
    public static AnalyticsEvent HELP_tutorial_finish = new AnalyticsEvent("HELP_tutorial_finish").addRecipient(HASOFFERS, "tutorial_finished");
    public static AnalyticsEvent HELP_tutorial_skip = new AnalyticsEvent("HELP_tutorial_skip");
    public static AnalyticsEvent HELP_tutorial_skip_shown = new AnalyticsEvent("HELP_tutorial_skip_shown").addRecipient(MIXPANEL, "TutorialSkipPrompt");
    public static AnalyticsEvent HELP_tutorial_newgame = new AnalyticsEvent("HELP_tutorial_newgame");
    public static AnalyticsEvent HELP_tutorial_randomgame = new AnalyticsEvent("HELP_tutorial_randomgame");
    public static AnalyticsEvent LOGIN_create_success = new AnalyticsEvent("LOGIN_create_success").addRecipient(MIXPANEL, "Register");
    public static AnalyticsEvent LOGIN_login_success = new AnalyticsEvent("LOGIN_login_success").addRecipient(MIXPANEL, "Login");
    /**
     * The one-argument and two-argument addRecipient calls can be chained on one event. Google
     * Analytics gets no per-service name here, and Mixpanel gets "LoginShown".
     */
    public static AnalyticsEvent LOGIN_show_login = new AnalyticsEvent("LOGIN_show_login").addRecipient(GOOGLE_ANALYTICS).addRecipient(MIXPANEL, "LoginShown");
    public static AnalyticsEvent LOGIN_autologin_prompt = new AnalyticsEvent("LOGIN_autologin_prompt").addRecipient(MIXPANEL, "AutoLogin");
    public static AnalyticsEvent LOGIN_autologin_accept = new AnalyticsEvent("LOGIN_autologin_accept");
    /**
     * The default name passed to the constructor is "FriendFinder", not the field's name. That
     * string is what the harness records from log(event, args).
     */
    public static AnalyticsEvent LOGIN_friend_finder = new AnalyticsEvent("FriendFinder", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    /**
     * These login-flow events use short camel-case default names and reach Mixpanel with no
     * per-service name.
     */
    public static AnalyticsEvent NEW_LOGIN_auto_login = new AnalyticsEvent("AutoLogin", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_FB_login_prompt = new AnalyticsEvent("FBLoginPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_registration_email_match = new AnalyticsEvent("RegistrationEmailMatch", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_registration_account_picker = new AnalyticsEvent("RegistrationAccountPicker", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_google_sso_prompt = new AnalyticsEvent("GoogleSSOPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_cydero_existing_email_login = new AnalyticsEvent("CyderoExistingEmailLogin", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_username_prompt = new AnalyticsEvent("UsernamePrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent NEW_LOGIN_registration_invite = new AnalyticsEvent("RegistrationInvite", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    public static AnalyticsEvent MENU_facebook = new AnalyticsEvent("MENU_facebook");
    public static AnalyticsEvent MENU_facebook_gamestarted = new AnalyticsEvent("MENU_facebook_gamestarted");
    public static AnalyticsEvent MENU_facebook_invite_cancel = new AnalyticsEvent("MENU_facebook_invite_cancel");
    public static AnalyticsEvent MENU_facebook_invite_send = new AnalyticsEvent("MENU_facebook_invite_send");
    public static AnalyticsEvent MENU_facebook_invite_shown = new AnalyticsEvent("MENU_facebook_invite_shown");
    public static AnalyticsEvent MENU_facebook_share_cancel = new AnalyticsEvent("MENU_facebook_share_cancel");
    public static AnalyticsEvent MENU_facebook_share_post = new AnalyticsEvent("MENU_facebook_share_post");
    public static AnalyticsEvent MENU_facebook_share_shown = new AnalyticsEvent("MENU_facebook_share_shown");
    public static AnalyticsEvent MENU_free_currency = new AnalyticsEvent("MENU_free_currency");
    public static AnalyticsEvent MENU_help = new AnalyticsEvent("MENU_help");
    public static AnalyticsEvent MENU_invite = new AnalyticsEvent("MENU_invite");
    public static AnalyticsEvent MENU_leaders = new AnalyticsEvent("MENU_leaders");
    public static AnalyticsEvent MENU_newgame_button = new AnalyticsEvent("MENU_newgame_button");
    public static AnalyticsEvent MENU_newgame_plusbutton = new AnalyticsEvent("MENU_newgame_plusbutton");
    public static AnalyticsEvent MENU_nudge = new AnalyticsEvent("MENU_nudge");
    public static AnalyticsEvent MENU_rematch = new AnalyticsEvent("MENU_rematch");
    public static AnalyticsEvent MENU_settings = new AnalyticsEvent("MENU_settings");
    public static AnalyticsEvent MENU_store = new AnalyticsEvent("MENU_store");
    public static AnalyticsEvent MENU_suggestedAccept = new AnalyticsEvent("MENU_suggestedAccept");
    public static AnalyticsEvent MENU_suggestedConfirmShown = new AnalyticsEvent("MENU_suggestedConfirmShown");
    public static AnalyticsEvent MENU_suggestedgame_create = new AnalyticsEvent("MENU_suggestedgame_create");
    public static AnalyticsEvent MENU_twitter = new AnalyticsEvent("MENU_twitter");
    public static AnalyticsEvent MENU_twitter_send = new AnalyticsEvent("MENU_twitter_send");
    public static AnalyticsEvent MENU_share = new AnalyticsEvent("MENU_share");
    /**
     * MOPUB is added only here, so MENU_show is the only event its receiver gets through these
     * overloads.
     */
    public static AnalyticsEvent MENU_show = new AnalyticsEvent("MENU_show").addRecipient(GOOGLE_ANALYTICS).addRecipient(MOPUB);
    public static AnalyticsEvent NEW_fb_game_started = new AnalyticsEvent("NEW_fb_game_started");
    public static AnalyticsEvent NEW_fb_sms = new AnalyticsEvent("NEW_fb_sms");
    public static AnalyticsEvent NEW_invite_sms_cancel = new AnalyticsEvent("NEW_invite_sms_cancel");
    public static AnalyticsEvent NEW_invite_sms_created = new AnalyticsEvent("NEW_invite_sms_created");
    public static AnalyticsEvent NEW_invite_sms_sent = new AnalyticsEvent("NEW_invite_sms_sent").addRecipient(MIXPANEL, "InviteSent");
    public static AnalyticsEvent NEW_passandplay = new AnalyticsEvent("NEW_passandplay");
    public static AnalyticsEvent NEW_tournament = new AnalyticsEvent("NEW_tournament");
    public static AnalyticsEvent NEW_random = new AnalyticsEvent("NEW_random");
    public static AnalyticsEvent NEW_rematch_click = new AnalyticsEvent("NEW_rematch_click");
    public static AnalyticsEvent NEW_rematch_started = new AnalyticsEvent("NEW_rematch_started");
    public static AnalyticsEvent NEW_username_clicked = new AnalyticsEvent("NEW_username_clicked");
    public static AnalyticsEvent NEW_username_started = new AnalyticsEvent("NEW_username_started");
    public static AnalyticsEvent NEW_guest_action_denied = new AnalyticsEvent("NEW_guest_action_denied");
    public static AnalyticsEvent NEW_guest_action_denied_connect = new AnalyticsEvent("NEW_guest_action_denied_connect");
    public static AnalyticsEvent GUEST_connect_shown = new AnalyticsEvent("GUEST_connect_shown");
    /**
     * This event, GUEST_connect_email_clicked and GUEST_connect_no_thanks all reach Mixpanel as
     * "LoginTap". Any distinction between them there must come from params.
     */
    public static AnalyticsEvent GUEST_connect_facebook_clicked = new AnalyticsEvent("GUEST_connect_facebook_clicked").addRecipient(MIXPANEL, "LoginTap");
    public static AnalyticsEvent GUEST_connect_email_clicked = new AnalyticsEvent("GUEST_connect_email_clicked").addRecipient(MIXPANEL, "LoginTap");
    public static AnalyticsEvent GUEST_connect_email_submit = new AnalyticsEvent("GUEST_connect_email_submit");
    public static AnalyticsEvent GUEST_connect_email_existing = new AnalyticsEvent("GUEST_connect_email_existing");
    public static AnalyticsEvent GUEST_connect_no_thanks = new AnalyticsEvent("GUEST_connect_no_thanks").addRecipient(MIXPANEL, "LoginTap");
    public static AnalyticsEvent GUEST_set_name_shown = new AnalyticsEvent("GUEST_set_name_shown");
    public static AnalyticsEvent GUEST_set_name_submit = new AnalyticsEvent("GUEST_set_name_submit");
    public static AnalyticsEvent PURCH_buy_fail = new AnalyticsEvent("PURCH_buy_fail");
    public static AnalyticsEvent PURCH_buy_cancel = new AnalyticsEvent("PURCH_buy_cancel");
    public static AnalyticsEvent PURCH_buy_package = new AnalyticsEvent("PURCH_buy_package").addRecipient(MIXPANEL, "PurchSelect");
    /**
     * This is the only event sent to FACEBOOK, and it goes to three services at once: Google
     * Analytics and Facebook with no per-service name, Mixpanel as "PurchSuccess".
     */
    public static AnalyticsEvent PURCH_buy_success = new AnalyticsEvent("PURCH_buy_success").addRecipient(GOOGLE_ANALYTICS).addRecipient(MIXPANEL, "PurchSuccess").addRecipient(FACEBOOK);
    public static AnalyticsEvent PURCH_store_shown = new AnalyticsEvent("PURCH_store_shown");

    /**
     * Like the login-flow group, these pass the flag and add only MIXPANEL, with no per-service
     * name.
     */
    public static AnalyticsEvent FastTrack = new AnalyticsEvent("FastTrack", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent AidRequest = new AnalyticsEvent("AidRequest", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent AidInbox = new AnalyticsEvent("AidInbox", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    /**
     * Unlike the groups around them, the two scratcher events use the one-argument constructor
     * before adding MIXPANEL.
     */
    public static AnalyticsEvent SCRATCHER_event = new AnalyticsEvent("Scratcher").addRecipient(MIXPANEL);
    public static AnalyticsEvent SCRATCHER_exit = new AnalyticsEvent("ScratcherExit").addRecipient(MIXPANEL);

    public static AnalyticsEvent PUSH_ignore = new AnalyticsEvent("PUSH_ignore");
    /**
     * RENVIFEN is added only to this event and APP_install.
     */
    public static AnalyticsEvent PUSH_open = new AnalyticsEvent("PUSH_open").addRecipient(RENVIFEN);
    public static AnalyticsEvent PUSH_received = new AnalyticsEvent("PUSH_received");

    /**
     * Local-notification events are Mixpanel-only in the same way as the login-flow group.
     */
    public static AnalyticsEvent ShowedLocalNotification = new AnalyticsEvent("ShowedLocalNotification", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent ClickedLocalNotification = new AnalyticsEvent("ClickedLocalNotification", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    public static AnalyticsEvent SECURITY_license_failure = new AnalyticsEvent("SECURITY_license_failure");
    public static AnalyticsEvent SECURITY_sms_banned_app = new AnalyticsEvent("SECURITY_sms_banned_app");
    public static AnalyticsEvent TOURNAMENT_standings_enter = new AnalyticsEvent("TOURNAMENT_standings_enter");
    public static AnalyticsEvent TOURNAMENT_standings_leaderboards = new AnalyticsEvent("TOURNAMENT_standings_leaderboards");
    public static AnalyticsEvent TOURNAMENT_standings_history = new AnalyticsEvent("TOURNAMENT_standings_history");
    public static AnalyticsEvent TOURNAMENT_standings_stats = new AnalyticsEvent("TOURNAMENT_standings_stats");
    public static AnalyticsEvent TOURNAMENT_leaders_friends = new AnalyticsEvent("TOURNAMENT_leaders_friends");
    public static AnalyticsEvent TOURNAMENT_leaders_enter = new AnalyticsEvent("TOURNAMENT_leaders_enter");
    public static AnalyticsEvent TOURNAMENT_newgametakeover_enter = new AnalyticsEvent("TOURNAMENT_newgametakeover_enter");
    public static AnalyticsEvent TOURNAMENT_postgame_enter = new AnalyticsEvent("TOURNAMENT_postgame_enter");
    public static AnalyticsEvent TOURNAMENT_postgame_leaders = new AnalyticsEvent("TOURNAMENT_postgame_leaders");
    public static AnalyticsEvent TOURNAMENT_enterconfirm_accept = new AnalyticsEvent("TOURNAMENT_enterconfirm_accept");
    public static AnalyticsEvent TOURNAMENT_enterconfirm_cancel = new AnalyticsEvent("TOURNAMENT_enterconfirm_cancel");
    /**
     * This is the only tournament event with an explicit recipient; the others here use only the
     * one-argument constructor.
     */
    public static AnalyticsEvent TOURNAMENT_invite_tournamentfriend = new AnalyticsEvent("TOURNAMENT_invite_tournamentfriend").addRecipient(MIXPANEL);

    public static AnalyticsEvent ACHIEVEMENT_skip_goal = new AnalyticsEvent("SkipGoal", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    public static AnalyticsEvent OPS_maintenance_endpoint_requested = new AnalyticsEvent("OPS_maintenance_endpoint_requested");
    public static AnalyticsEvent OPS_maintenance_mode_start = new AnalyticsEvent("OPS_maintenance_mode_start");
    public static AnalyticsEvent OPS_maintenance_mode_end = new AnalyticsEvent("OPS_maintenance_mode_end");

    public static AnalyticsEvent STORE_shown = new AnalyticsEvent("STORE_shown").addRecipient(GOOGLE_ANALYTICS);

    public static AnalyticsEvent OFFERWALL_impression = new AnalyticsEvent("offerwall_impression");
    public static AnalyticsEvent OFFERWALL_click = new AnalyticsEvent("offerwall_click");
    public static AnalyticsEvent OFFERWALL_success = new AnalyticsEvent("offerwall_success").addRecipient(MIXPANEL, "OfferwallSuccess");

    public static AnalyticsEvent VIRAL_xmpp_prompt = new AnalyticsEvent("XmppPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent VIRAL_xmpp_permission = new AnalyticsEvent("XmppPermission", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent VIRAL_fbchat_virality = new AnalyticsEvent("FBChatPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent VIRAL_sms_virality = new AnalyticsEvent("SmsViralPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);
    public static AnalyticsEvent VIRAL_intent_share = new AnalyticsEvent("IntentShareViralPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    public static AnalyticsEvent FB_share = new AnalyticsEvent("FBshare", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL);

    /**
     * In this group the Mixpanel name repeats the default name, so both log(event, args) and
     * log(event, map) record the same string in the harness.
     */
    public static AnalyticsEvent MIXPANEL_finished_round = new AnalyticsEvent("NUF_FinishedRound", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "NUF_FinishedRound");
    public static AnalyticsEvent MIXPANEL_tutorial_start = new AnalyticsEvent("TutorialStart", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TutorialStart");
    public static AnalyticsEvent MIXPANEL_tutorial_step = new AnalyticsEvent("TutorialStep", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TutorialStep");
    public static AnalyticsEvent MIXPANEL_tutorial_menu = new AnalyticsEvent("TutorialClickMenu", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TutorialClickMenu");

    public static AnalyticsEvent MIXPANEL_followed_prompt = new AnalyticsEvent("NUF_FollowedPrompt", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "NUF_FollowedPrompt");
    public static AnalyticsEvent MIXPANEL_switch_accounts = new AnalyticsEvent("SwitchAccounts", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "SwitchAccounts");
    public static AnalyticsEvent MIXPANEL_convert_guest = new AnalyticsEvent("ConvertGuest", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "ConvertGuest");

    public static AnalyticsEvent MIXPANEL_received_currency = new AnalyticsEvent("NUF_ReceivedCurrency", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "NUF_ReceivedCurrency");
    public static AnalyticsEvent MIXPANEL_tutorial = new AnalyticsEvent("TutorialScreen", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TutorialScreen");
    public static AnalyticsEvent MIXPANEL_purch_clicked_iap = new AnalyticsEvent("PurchClickedIap", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "PurchClickedIap");
    public static AnalyticsEvent MIXPANEL_purch_currency_ran_out = new AnalyticsEvent("PurchCurrencyRanOut", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "PurchCurrencyRanOut");
    public static AnalyticsEvent MIXPANEL_round_end = new AnalyticsEvent("RoundEnd", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "RoundEnd");
    /**
     * The two names differ here. log(event, args) records "RoundPowerupSelectEnd" in the harness,
     * while log(event, map) records the Mixpanel name "PowerupSelect".
     */
    public static AnalyticsEvent MIXPANEL_powerup_select = new AnalyticsEvent("RoundPowerupSelectEnd", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "PowerupSelect");
    public static AnalyticsEvent MIXPANEL_promo_step = new AnalyticsEvent("PromoStep", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "PromoStep");

    public static AnalyticsEvent MIXPANEL_notification_inbox_shown = new AnalyticsEvent("NotificationInboxShown", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "NotificationInboxShown");
    public static AnalyticsEvent MIXPANEL_incentivized_video = new AnalyticsEvent("IncentivizedVideo", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "IncentivizedVideo");
    public static AnalyticsEvent MIXPANEL_TournamentGameEnd = new AnalyticsEvent("TournamentGameEnd", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TournamentGameEnd");
    public static AnalyticsEvent MIXPANEL_TournamentGameStart = new AnalyticsEvent("TournamentGameStart", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "TournamentGameStart");

    public static AnalyticsEvent MIXPANEL_achievement_claimed = new AnalyticsEvent("AchievementClaimed", IGNORE_DEFAULT_RECIPIENT).addRecipient(MIXPANEL, "AchievementClaimed");


    /**
     * Filled only in the constructor and never changed later. NANIGANS never has an entry, and
     * MIXPANEL and CRITTERCISM may be missing, so every lookup in this class checks for null
     * before use.
     */
    private final Map<AnalyticsRecipient, AnalyticsReceiver> RECEIVER_MAP = new HashMap<AnalyticsRecipient, AnalyticsReceiver>();
    private LocalBroadcastManager broadcastManager;
    /**
     * new Handler() binds to the Looper of the thread running the constructor. Building Analytics
     * on a thread without a Looper throws, and every posted runnable below runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Registers one receiver per service, then subscribes to the event bus. Receivers for
     * GOOGLE_ANALYTICS, FLURRY, HASOFFERS, MOPUB, CHARTBOOST, RENVIFEN and FACEBOOK are put
     * unguarded.
     */
    public Analytics() {
        RECEIVER_MAP.put(GOOGLE_ANALYTICS, new GoogleAnalyticsReceiver());
        RECEIVER_MAP.put(FLURRY, new FlurryReceiver());
        // Both puts share one try. If MixpanelReceiver's constructor throws, CrittercismReceiver
        // is never built, so both keys stay absent. The logged message names Crittercism in either
        // case.
        try {
            RECEIVER_MAP.put(MIXPANEL, new MixpanelReceiver());
            RECEIVER_MAP.put(CRITTERCISM, new CrittercismReceiver());
        } catch (Exception e) {
            Timber.e("Exception initializing Crittercism");
        }
        RECEIVER_MAP.put(HASOFFERS, new HasOffersReceiver());
        RECEIVER_MAP.put(MOPUB, new MoPubReceiver());
        RECEIVER_MAP.put(CHARTBOOST, new ChartBoostReceiver());
        RECEIVER_MAP.put(RENVIFEN, new RenviFenReceiver());
        RECEIVER_MAP.put(FACEBOOK, new FacebookReceiver());

        // Runs last so that event-bus callbacks, which call setProperty, already find the full
        // receiver map.
        registerForEvents();
    }

    /**
     * Posts a runnable that calls the two-argument overload, which posts again. The Timber line
     * and the actual dispatch therefore happen on the handler thread, one message later than with
     * log(event, args).
     */
    public void log(final AnalyticsEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh, empty Params is created, so receivers and the harness always get a
                // non-null params object on this path.
                log(event, new Params());
            }
        });
    }

    /**
     * Sends one shared args object to every recipient of the event that has a receiver, using each
     * recipient's own event name.
     */
    public void log(final AnalyticsEvent event, final Params args) {
        // This runs at once on the caller's thread, before the dispatch that is posted next.
        Timber.d(event.getDefaultName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The recipients are read when the runnable runs, not when log was called.
                final Map<AnalyticsRecipient, String> recipients = event.getRecipients();
                for (final AnalyticsRecipient recipient : recipients.keySet()) {
                    final AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
                    if (receiver != null) {
                        // recipients.get(recipient) supplies the per-service name stored by
                        // addRecipient. The event itself is passed too, so the receiver can also
                        // read its default name.
                        receiver.log(event, recipients.get(recipient), args);
                        // The harness records the default name here, not the per-service name. For
                        // GAME_play it records "GAME_play", not "RoundEnd".
                        logForHarness(recipient, event.getDefaultName(), args);
                    }
                }
            }
        });
    }

    /**
     * Like log(event, args), but each recipient gets its own params looked up in the map. The map
     * must be non-null whenever any recipient has a receiver, or the posted runnable throws on the
     * handler thread.
     */
    public void log(final AnalyticsEvent event, final Map<AnalyticsRecipient, Params> params) {
        // Unlike the two-argument overload, the recipients map is read here at call time. The
        // posted runnable iterates that same map object.
        final Map<AnalyticsRecipient, String> recipients = event.getRecipients();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (final AnalyticsRecipient recipient : recipients.keySet()) {
                    final AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
                    if (receiver != null) {
                        // A recipient missing from params gets null here. For example, with params
                        // holding only MIXPANEL, a Google Analytics recipient would be called with
                        // null params.
                        receiver.log(event, recipients.get(recipient), params.get(recipient));
                        // This overload records the per-service name in the harness, and passes
                        // null params along, which logForHarness accepts.
                        logForHarness(recipient, recipients.get(recipient), params.get(recipient));
                    }
                }
            }
        });
    }

    /**
     * Replays server-supplied event batches straight into the Flurry and Mixpanel receivers
     * without any AnalyticsEvent constant. The batch maps each event name to an optional JSON
     * params element.
     */
    public void log(final BatchedAnalyticsDto batchedAnalyticsDto) {
        // Without braces, this if governs the whole handler.post statement that follows. A null
        // batch is ignored and nothing is posted.
        if (null != batchedAnalyticsDto)

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // p is reassigned in both branches before each harness call, so an event with
                    // no params never records the previous event's params.
                    Params p;
                    Map<String, JsonElement> flurryEvents = batchedAnalyticsDto.getFlurry();
                    // The receivers are looked up inside the runnable. If Flurry or Mixpanel has
                    // no receiver, that half of the batch is skipped silently.
                    AnalyticsReceiver flurry = RECEIVER_MAP.get(FLURRY);
                    if (flurryEvents != null && flurry != null) {
                        for (String eventName : flurryEvents.keySet()) {
                            JsonElement params = flurryEvents.get(eventName);
                            if (params != null) {
                                p = new Params(params);
                                // A null event is passed because these names come only from the
                                // batch. The receiver must rely on eventName alone.
                                flurry.log(null, eventName, p);
                            } else {
                                p = null;
                                flurry.log(null, eventName, null);
                            }
                            // For a batch entry {"A": {...}, "B": null}, "A" is logged with a
                            // Params built from its JSON element and "B" with null params. The
                            // harness gets one entry each.
                            logForHarness(AnalyticsRecipient.FLURRY, eventName, p);
                        }
                    }

                    // Mixpanel entries are sent after all Flurry entries, within the same handler
                    // message.
                    Map<String, JsonElement> mixPanelEvents = batchedAnalyticsDto.getMixPanel();
                    AnalyticsReceiver mixpanel = RECEIVER_MAP.get(MIXPANEL);
                    if (mixPanelEvents != null && mixpanel != null) {
                        for (String eventName : mixPanelEvents.keySet()) {
                            JsonElement params = mixPanelEvents.get(eventName);
                            if (params != null) {
                                p = new Params(params);
                                mixpanel.log(null, eventName, p);
                            } else {
                                p = null;
                                mixpanel.log(null, eventName, null);
                            }
                            logForHarness(AnalyticsRecipient.MIXPANEL, eventName, p);
                        }
                    }
                }
            });
    }

    /**
     * Copies a dispatched event into LogEventManager only while its logs are enabled. When they
     * are off, nothing is built.
     */
    private void logForHarness(AnalyticsRecipient recipient, String eventName, @Nullable Params params) {
        if (LogEventManager.areLogsEnabled()) {
            // Null params choose the two-argument AnalyticsLogEvent constructor, so a log event is
            // never built with null params.
            if (params == null) {
                LogEventManager.addLogEvent(new AnalyticsLogEvent(recipient, eventName));
            } else {
                LogEventManager.addLogEvent(new AnalyticsLogEvent(recipient, eventName, params));
            }
        }
    }

    /**
     * Sets a Mixpanel super property. It runs at once on the caller's thread, ahead of any log
     * runnables still queued on the handler.
     */
    public void setProperty(String key, @Nullable String value) {
        AnalyticsReceiver mixpanelReceiver = RECEIVER_MAP.get(MIXPANEL);
        // The cast holds because the constructor only ever puts a MixpanelReceiver under MIXPANEL.
        // If that constructor threw, the call does nothing.
        if (mixpanelReceiver != null) {
            ((MixpanelReceiver) mixpanelReceiver).setSuperProperty(key, value);
        }
    }

    /**
     * Boolean variant of the same Mixpanel super property call, with the same silent no-op when
     * there is no Mixpanel receiver.
     */
    public void setProperty(String key, boolean value) {
        AnalyticsReceiver mixpanelReceiver = RECEIVER_MAP.get(MIXPANEL);
        if (mixpanelReceiver != null) {
            ((MixpanelReceiver) mixpanelReceiver).setSuperProperty(key, value);
        }
    }

    /**
     * Integer variant, used by onEventAsync for the held star count.
     */
    public void setProperty(String key, int value) {
        AnalyticsReceiver mixpanelReceiver = RECEIVER_MAP.get(MIXPANEL);
        if (mixpanelReceiver != null) {
            ((MixpanelReceiver) mixpanelReceiver).setSuperProperty(key, value);
        }
    }

    /**
     * Returns null for any recipient without a receiver, such as NANIGANS, or MIXPANEL and
     * CRITTERCISM after a failed construction.
     */
    @Nullable
    public AnalyticsReceiver getReceiver(AnalyticsRecipient recipient) {
        return this.RECEIVER_MAP.get(recipient);
    }

    /**
     * Goes straight to the Crittercism library and bypasses RECEIVER_MAP and the handler. It is
     * called even when CrittercismReceiver was never registered.
     */
    public void log(Throwable e) {
        Crittercism.logHandledException(e);
    }

    /**
     * Subscribes this instance to the application's event bus so that methods such as onEventAsync
     * receive posted events.
     */
    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    /**
     * Runs for each inventory change and mirrors the current star count into Mixpanel as a super
     * property.
     */
    @SuppressWarnings("UnusedDeclaration")
    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent event) {
        // The count is read fresh from InventoryManager, not from the event, so the property
        // always reflects the stored quantity when this runs.
        int starsHeld = InventoryManager.getInstance().getQuantity(CommodityKey.Stars);
        setProperty("_starsHeld", starsHeld);
    }
}
