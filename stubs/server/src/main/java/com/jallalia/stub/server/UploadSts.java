package com.jallalia.stub.server;

import static com.jallalia.stub.server.StubServer.map;
import static com.jallalia.stub.server.StubServer.res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The upload settings of the REST gateway (short address), answered from the tenant's storage: the
 * storage with temporary credentials (upload/sts) and the service domains per kind of upload
 * (upload/domain). Whatever the provider, the storage is this server's (Storage, under /oss/).
 * Callers lock on the state around a call.
 */
final class UploadSts {
    /** How long handed-out credentials last. */
    static final long CREDENTIAL_MILLIS = 60 * 60 * 1000L;
    /** The service domains' kinds and their folders. */
    private static final String[][] SERVICES = {
            {"album", "album"}, {"group_album", "albumgroup"}, {"img", "imgsingle"}, {"video", "videosingle"},
            {"audio", "voicesingle"}, {"sdk_img", "SDK"}, {"file", "file"}, {"moments", "moments"}};

    private final State state;
    private final String baseUrl;

    UploadSts(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    /** An upload/ path: the answer {code, msg, data}, or null for a path it does not serve. */
    Map<String, Object> rest(String path, Map<String, String> p, String token) {
        if (!path.equals("upload/sts") && !path.equals("upload/domain")) return null;
        if (state.userByToken(token) == null) return res(10919, "token expired", null);
        // the gateway is the tenant's: a request that names none is the first tenant's
        String appId = p.getOrDefault("appid", "");
        State.Tenant t = appId.isEmpty() && !state.tenants.isEmpty() ? state.tenants.get(0) : state.tenant(appId);
        if (t == null) return res(404, "server id not found", null);
        String bucketRoot = baseUrl + "/oss/" + t.storageBucket;
        if (path.equals("upload/domain")) {
            Map<String, Object> services = map();
            for (String[] s : SERVICES) services.put(s[0], map("bucket", t.storageBucket, "domain", bucketRoot, "folder", s[1]));
            return res(200, "ok", map("services", services));
        }
        State.StsCredential c = new State.StsCredential();
        c.tenant = t.appId;
        c.accessKeyId = "STS" + UUID.randomUUID().toString().replace("-", "").substring(0, 17).toUpperCase();
        c.accessKeySecret = UUID.randomUUID().toString().replace("-", "");
        c.token = UUID.randomUUID().toString().replace("-", "");
        c.expireTime = System.currentTimeMillis() + CREDENTIAL_MILLIS;
        state.stsCredentials.add(c);
        // a MinIO URL names the bucket after the domain (path style); the others' domain is the
        // bucket's root
        boolean pathStyle = t.storageProvider.equals("minio");
        String domain = pathStyle ? baseUrl + "/oss" : bucketRoot;
        // the OSS and OBS SDKs take a bare host for endpoint and put there (Storage.handleBareHost):
        // OBS path style to the IP; OSS to a host name bound to the bucket, as its SDK sends a
        // request to an IP only with a Host header that the app would have to set
        String endpoint = t.storageProvider.equals("aliyun") ? baseUrl.replace("127.0.0.1", Storage.BUCKET_HOST)
                : t.storageProvider.equals("huawei") ? baseUrl : baseUrl + "/oss";
        List<Object> config = new ArrayList<>();
        config.add(map("endpoint", endpoint, "domain", domain, "bucket", t.storageBucket,
                "bucket_url", bucketRoot, "region", "us-east-1", "custom_domain", ""));
        return res(200, "ok", map(
                "storage_provider", t.storageProvider,
                "config", config,
                "token", map("access_key_id", c.accessKeyId, "access_key_secret", c.accessKeySecret,
                        "token", c.token, "expire_time_in", c.expireTime),
                "domains", List.of(baseUrl + "/oss")));
    }
}
