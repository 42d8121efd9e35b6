package com.jallalia.stub.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in knows, in memory. It can start from a JSON file with the same names in
 * snake_case (see README.md, "Backend stand-in"); every list may be left out. Callers lock on the
 * instance around reads and changes.
 */
final class State {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    static final class User {
        long id;
        String account = "";
        String phone = "";
        String password = "";
        /** The signed-in session; null until a sign-in, or given in the state file. */
        String token;
        String nickname = "";
        String avatar = "";
        int gender = 2;
        String signature = "";
        String birthday = "";
        int vip;
        long vipExpireTime;
        long register;
        /** The friends' user ids (each friend lists this user too). */
        List<Long> friends = new ArrayList<>();
        /** The name and identity number of a passed real-name check, empty before. */
        String realName = "";
        String identity = "";
        /** The friends this user marked as star friends (Contacts). */
        List<Long> stars = new ArrayList<>();
        /** The users this user put on the black list (ImScreens). */
        List<Long> blacks = new ArrayList<>();
        /** The code that opens the user's secret conversations, and the friends in them (ImScreens). */
        String privatePassword = "";
        List<Long> privates = new ArrayList<>();
        /** 1: the user's role is privileged (sees read receipts). */
        int privilege;
    }

    /** A tenant (server id): its name, storage and sign-up/sign-in ways. */
    static final class Tenant {
        String appId = "";
        String companyName = "";
        String appName = "";
        String storageProvider = "";
        /** The bucket the tenant's uploads go to (Storage). */
        String storageBucket = "chat";
        boolean support10k;
        String filings = "";
        String cancelDescription = "";
        AuthConfig registerConfig = new AuthConfig();
        AuthConfig loginConfig = new AuthConfig();
        /** The single-chat switches (group_destroy, single_destroy, read_switch: 1 open, 0 closed). */
        Map<String, Integer> singleChatConfig = new LinkedHashMap<>();
        /** Whether the tenant's users may call. */
        boolean trtcEnable;
    }

    static final class AuthConfig {
        AuthMethod mail = new AuthMethod();
        AuthMethod phone = new AuthMethod();
        int account;
    }

    static final class AuthMethod {
        int verify;
        int password;
    }

    static final class Version {
        int versionCode;
        String versionName = "";
        String url = "";
        String content = "";
        int force;
        /** Shown only to requests with inner 1. */
        boolean inner;
    }

    /** Whether the current build is under store review, and the tenant to use meanwhile. */
    static final class Review {
        boolean underReview;
        String appId = "";
    }

    /** A log the server asks an account to upload; done once the app reports it. */
    static final class LogRequest {
        long recordId;
        String account = "";
        String date = "";
        boolean done;
    }

    static final class ErrorReport {
        String url;
        String date;
        String phone;
        String appid;
        String account;
        long recordId;
    }

    /** A group; the owner and the managers are among its members. */
    static final class Group {
        long id;
        String name = "";
        String avatar = "";
        long owner;
        List<Long> managers = new ArrayList<>();
        List<GroupMember> members = new ArrayList<>();
    }

    static final class GroupMember {
        long userId;
        /** The member's name in this group. */
        String remark = "";
    }

    /** An announcement (index/newAnn); delivered names the users who have had it. */
    static final class Announcement {
        long id;
        String title = "";
        String content = "";
        String pic = "";
        int t;
        long sendTime;
        List<Long> delivered = new ArrayList<>();
    }

    List<User> users = new ArrayList<>();
    List<Announcement> announcements = new ArrayList<>();
    /** The save-money account's greeting (sm/app/greet), and the users who have had it. */
    String saveMoneyGreet = "";
    List<Long> saveMoneyGreeted = new ArrayList<>();
    /** The server ids of the group messages each user marked read, by user id. */
    Map<Long, List<Long>> groupReads = new LinkedHashMap<>();
    List<Group> groups = new ArrayList<>();
    /** The chat messages, oldest first (see ImMessage). */
    List<ImMessage> messages = new ArrayList<>();
    /** Chat keywords that the app reported over the IM websocket. */
    List<KeywordReport> keywordReports = new ArrayList<>();
    List<Tenant> tenants = new ArrayList<>();
    List<Version> versions = new ArrayList<>();
    /** Accounts on the black/white list that bbCheck answers for. */
    List<String> bbAccounts = new ArrayList<>();
    Review review = new Review();
    List<LogRequest> logRequests = new ArrayList<>();
    List<ErrorReport> errorReports = new ArrayList<>();
    /** Other entrance addresses that the cloud IP-list file names after this server's own. */
    List<String> entranceMirrors = new ArrayList<>();
    /** Sizes of the crash reports that arrived. */
    List<Integer> crashReports = new ArrayList<>();
    Map<String, Integer> systemFuncs = new LinkedHashMap<>();
    /** Keyword files by key: sensitive_words, sensitive_urls, chat_words, moment_words. */
    Map<String, List<String>> keywords = new LinkedHashMap<>();
    /** The customer-service account's keyword auto replies (CustomerService). */
    List<CustomerService.AutoReply> csAutoReplies = new ArrayList<>();
    /** The users' customer-service conversations (CustomerService), oldest first. */
    List<CustomerService.Message> csMessages = new ArrayList<>();
    /** How long a video call may last for a user without VIP time (seconds). */
    long rtcFreeSeconds = 300;
    /** The sticker service's stickers (Stickers), and each user's custom stickers, newest first unless moved. */
    /** The users' wallets (Wallet). */
    List<Wallet.Account> wallets = new ArrayList<>();
    /** The pay SDK's wallets by wallet id, and the business tokens handed out (WePay). */
    Map<String, WePay.Account> wepay = new LinkedHashMap<>();
    List<WePay.Token> wepayTokens = new ArrayList<>();
    /** The agreements a card is bound under, and the banks by card number prefix (WePay). */
    List<WePay.Agreement> wepayAgreements = new ArrayList<>();
    List<WePay.Bank> wepayBanks = new ArrayList<>();
    /** The pay SDK wallets' identity checks by wallet id, and the card photos kept (WePayIdentity). */
    Map<String, WePayIdentity.Identity> wepayIdentity = new LinkedHashMap<>();
    List<WePayIdentity.Photo> wepayPhotos = new ArrayList<>();
    List<Stickers.Sticker> stickers = new ArrayList<>();
    Map<Long, List<Stickers.Custom>> customStickers = new LinkedHashMap<>();
    long lastCustomStickerId;

    /** The encrypted albums and their files (Albums), the SMS codes sent for them by user id, the moments' media by user id. */
    List<Albums.Album> albums = new ArrayList<>();
    List<Albums.AlbumFile> albumFiles = new ArrayList<>();
    long lastAlbumId = 100;
    long lastAlbumFileId;
    Map<Long, Albums.SmsCode> albumSmsCodes = new LinkedHashMap<>();
    Map<Long, List<Albums.MomentMedia>> momentMedia = new LinkedHashMap<>();

    /** Temporary storage credentials handed out by UploadSts, each for one tenant until it expires. */
    List<StsCredential> stsCredentials = new ArrayList<>();
    /** Friend requests and friend groups (Contacts). */
    List<Contacts.FriendRequest> friendRequests = new ArrayList<>();
    List<Contacts.FriendGroup> friendGroups = new ArrayList<>();
    long lastFriendGroupId;
    /** The group-send assistant (MassSend): sends bought per user, packages, orders, records. */
    Map<Long, Integer> massCards = new LinkedHashMap<>();
    Map<Long, Integer> massCleared = new LinkedHashMap<>();
    List<MassSend.Package> massCardPackages = new ArrayList<>();
    List<MassSend.Order> massOrders = new ArrayList<>();
    List<MassSend.Record> massRecords = new ArrayList<>();
    /** The users' favourites and the other state of the IM screens (ImScreens). */
    List<ImScreens.Favorite> favorites = new ArrayList<>();
    List<ImScreens.WebLogin> webLogins = new ArrayList<>();
    /** The groups' album uploads (ImScreens). */
    List<ImScreens.GroupAlbum> groupAlbums = new ArrayList<>();
    /** The users' call-minute packages and calls, {user id: [...]} (Voicecalls). */
    Map<Long, List<com.google.gson.JsonObject>> avBills = new LinkedHashMap<>();
    Map<Long, List<com.google.gson.JsonObject>> avRecords = new LinkedHashMap<>();
    /** The call-minute packages on sale (Voicecalls). */
    List<com.google.gson.JsonObject> avMenu = new ArrayList<>();
    /** The pretty numbers the users hold, {user id: [...]} (Wallet). */
    Map<Long, List<Wallet.PrettyNumber>> prettyNumbers = new LinkedHashMap<>();
    /** The groups' timed messages (TimedMessages). */
    List<TimedMessages.Task> timedMessages = new ArrayList<>();
    /** The open platform's apps and the users' authorizations of them (OpenPlatform). */
    List<OpenPlatform.App> openApps = new ArrayList<>();
    List<OpenPlatform.Grant> openGrants = new ArrayList<>();
    /** The search's safety tips, each {keyword, content} (ImScreens). */
    List<Map<String, String>> searchTips = new ArrayList<>();
    /** Coins, ads and analysis reports (Promo). */
    Map<Long, Integer> coins = new LinkedHashMap<>();
    List<Promo.CoinRecord> coinRecords = new ArrayList<>();
    Map<String, Object> adSwitch = new LinkedHashMap<>();
    int dramaClicks;
    List<Promo.Ad> conversionAds = new ArrayList<>();
    Map<Long, Integer> adClicks = new LinkedHashMap<>();
    List<Promo.Report> reports = new ArrayList<>();
    /** The transfers between mo wallets (WalletTransfers) and the last order number given. */
    List<WalletTransfers.Transfer> transfers = new ArrayList<>();
    long lastTransferNo = 1_000_000;
    /** The first wallet's paid transfers (SxTransfers). */
    List<SxTransfers.Transfer> sxTransfers = new ArrayList<>();
    /** The mo wallets' bank cards by user id and the SMS codes sent, by "phone:type" (WalletBanks). */
    Map<Long, List<WalletBanks.Card>> bankCards = new LinkedHashMap<>();
    Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The mo wallets' top-up and withdrawal orders (WalletTopUp). */
    List<WalletTopUp.Order> topUpOrders = new ArrayList<>();
    /** The Alipay red packets, their config and the users' authorised accounts (AliRedPackets). */
    AliRedPackets.Store aliRed = new AliRedPackets.Store();

    static final class StsCredential {
        String tenant = "";
        String accessKeyId = "";
        String accessKeySecret = "";
        String token = "";
        long expireTime;
    }

    /** The credential whose access key id is id and is not expired, or null. */
    StsCredential stsCredential(String id) {
        if (id == null || id.isEmpty()) return null;
        for (StsCredential c : stsCredentials) {
            if (id.equals(c.accessKeyId) && c.expireTime > System.currentTimeMillis()) return c;
        }
        return null;
    }

    static State load(String json) {
        State state = json == null || json.isBlank() ? new State() : GSON.fromJson(json, State.class);
        return state == null ? new State() : state;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    /** The user whose account or phone is name. */
    User userByName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users) {
            if (name.equals(u.account) || name.equals(u.phone)) return u;
        }
        return null;
    }

    Tenant tenant(String appId) {
        if (appId == null || appId.isEmpty()) return null;
        for (Tenant t : tenants) {
            if (appId.equals(t.appId)) return t;
        }
        return null;
    }

    /** A new session token for the user, replacing the one before. */
    String signIn(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }
}
