/*
 * Holds the upload library's process-wide configuration and thread pools in static fields, and
 * routes upload work onto them. The three-level initialize chain must run once before most other
 * calls. It checks the required arguments and applies numeric overrides over the defaults. It then
 * builds the executors and loads or creates the cached geo-IP config, marks the service
 * initialized and runs the version upgrade check. After that, submitTasks and cancelTasks route
 * UploadTask batches to executors chosen by UploadMode and ExecutionMode, while dispatchLog and
 * uploadFile hand work to the cached pool. Only some of the shared static fields are volatile, and
 * their values after initialization come from the first successful initialize call.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.AndroidInfo;
import app.cache.store.CacheDataStore;
import app.cache.store.FileCache;
import app.cache.store.FileUtils;
import app.cache.store.NetworkUtils;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import app.upload.task.UploadTask;
import app.upload.task.callback.Cancelable;
import app.upload.video.VideoUploadRunnable;
import app.task.VersionCheckTask;
import net.jalvovia.model.ClientInfo;
import net.jalvovia.model.ServerConfig;
import net.jalvovia.model.ServerInfo;
import upload.request.GeoIpRequest;
import app.upload.model.request.log.LogPayload;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods and never instantiated.
 */
public class UploadService {


    // Service Version
    public static final ApiVersion version = ApiVersion.V_1_1_0;


    // Log Tag
    private static final String logTag = UploadService.class.getSimpleName();


    // Android Context
    private static Context context = null;


    // Initialized
    private static boolean initialized = false;


    // Environment
    private static volatile ServerInfo environment = null;


    // Root Cache Directory
    private static File cacheDirectory = null;


    // Service
    private static volatile ClientInfo clientInfo = null; // SOS 초기화 시 설정된 서비스 정보

    // GeoIpLocation
    private static volatile ServerConfig geoIpLocation = null;


    // Buffer Size / Chunk Size
    private static int bufferSize = 1024;
    /**
     * Default chunk size is 5 * 1024 * 1024 = 5,242,880 bytes; initialize replaces it only with a
     * positive value, and uploadFile refuses to start when it is zero or negative.
     */
    private static volatile long chunkSize = (5 * 1024 * 1024L);


    // Retry Max Count
    private static int maxRetryCount = 3;


    // Upload Type Base Size
    private static int uploadTypeBaseSize = (5 * 1024 * 1024);


    // Retry Delay
    private static int retryDelay = 0;


    // Request Url/Param Transformer
    private static volatile RequestTransformer requestTransformer = null;


    // Normal File Uploading Thread Count
    private static int normalThreadCount = 2;


    // Chunk File Uploading Thread Count
    private static int chunkThreadCount = 2;


    // Executors
    private static ExecutorService cachedExecutor = null;
    /**
     * Each map holds two executors: a single-thread executor under SEQUENTIAL and a fixed pool
     * under PARALLEL; both maps stay null until initialize builds them.
     */
    private static Map<ExecutionMode, ExecutorService> normalExecutors = null;
    private static Map<ExecutionMode, ExecutorService> chunkExecutors = null;


    // Constructor
    private UploadService() {

    }


    // 초기화
    public static void initialize(
            @NonNull final Context context,
            @NonNull final ServerInfo environment,
            @NonNull final File rootCacheDirectory,
            @NonNull final String serviceCode,
            @NonNull final String serviceVersion) throws IOException, JSONException {

        // The -1 values fail every "> 0" and ">= 0" check in the full overload, so the defaults of
        // 5 MiB, 5 MiB, 2 threads, 2 threads, 3 retries and 1024 bytes all stay in place.
        initialize(context, environment, rootCacheDirectory, serviceCode, serviceVersion, -1, -1L, -1, -1, -1, -1);
    }


    public static void initialize(
            @NonNull final Context context,
            @NonNull final ServerInfo environment,
            @NonNull final File rootCacheDirectory,
            @NonNull final String serviceCode,
            @NonNull final String serviceVersion,
            int uploadTypeBaseSize,
            long chunkSize,
            int normalThreadCount,
            int chunkThreadCount,
            int maxRetryCount,
            int bufferSize) throws IOException, JSONException {

        // Passes a retry delay of 0, which passes the ">= 0" check and so is stored, matching the
        // default.
        initialize(context, environment, rootCacheDirectory, serviceCode, serviceVersion, uploadTypeBaseSize, chunkSize, normalThreadCount, chunkThreadCount, maxRetryCount, bufferSize, 0);
    }


    /**
     * Fields are assigned as each check passes, so an exception at a later step leaves earlier
     * fields such as context and environment set while initialized remains false.
     */
    public static void initialize(
            @NonNull final Context context,
            @NonNull final ServerInfo environment,
            @NonNull final File rootCacheDirectory,
            @NonNull final String serviceCode,
            @NonNull final String serviceVersion,
            int uploadTypeBaseSize,
            long chunkSize,
            int normalThreadCount,
            int chunkThreadCount,
            int maxRetryCount,
            int bufferSize,
            int retryDelay) throws IOException, JSONException {

        // info: 초기화
        Log.d(logTag, "=> Initializing...");

        // Once initialized, any later call only logs and returns, so its arguments are ignored and
        // the first configuration stays in effect.
        if (UploadService.initialized) {
            Log.d(logTag, "- Already Initialized. ");
        } else {

            // 1. Android Context
            if (null == context) {
                Log.e(logTag, ErrorCode.INCORRECT_CONTEXT.getMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CONTEXT.getCodeText());
            } else {
                UploadService.context = context;
            }

            // 2. 환경 설정
            if (null == environment) {
                Log.e(logTag, ErrorCode.INCORRECT_ENVIRONMENT.getMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_ENVIRONMENT.getCodeText());
            } else {
                UploadService.environment = environment; // App Info
            }

            // 3. 캐시 루트 디렉터리
            if (null == rootCacheDirectory) {
                Log.e(logTag, ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getCodeText());
            } else {
                UploadService.cacheDirectory = rootCacheDirectory;
            }

            // 4. 서비스 정보
            if (TextUtils.isEmpty(serviceCode)) {
                // TextUtils.isEmpty treats both null and "" as empty, and the service code is
                // checked before the version, so when both are empty only the code error is
                // reported.
                Log.e(logTag, ErrorCode.INCORRECT_SERVICE_CODE.getMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_CODE.getCodeText());
            } else if (TextUtils.isEmpty(serviceVersion)) {
                Log.e(logTag, ErrorCode.INCORRECT_SERVICE_VERSION.getMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_VERSION.getCodeText());
            } else {
                // The ClientInfo holds no user id yet, so uploadFile fails its precheck until
                // setServiceUserId supplies one.
                UploadService.clientInfo = new ClientInfo(serviceCode, serviceVersion);
            }

            // 5. Upload Type Base Size
            if (uploadTypeBaseSize > 0) {
                UploadService.uploadTypeBaseSize = uploadTypeBaseSize;
            }

            // 6. Chunk 단위 크기
            if (chunkSize > 0) {
                // Zero or negative values are ignored, so for example chunkSize = 0 leaves the
                // 5,242,880-byte default in place.
                UploadService.chunkSize = chunkSize;
            }

            // 7. Normal File Uploading Thread Count
            if (normalThreadCount > 0) {
                UploadService.normalThreadCount = normalThreadCount;
            }

            // 8. Chunk File Uploading Thread Count
            if (chunkThreadCount > 0) {
                UploadService.chunkThreadCount = chunkThreadCount;
            }

            // 9. Retry Max Count
            if (maxRetryCount >= 0) {
                // Unlike the size and thread settings, zero is accepted here, so 0 is stored as a
                // retry limit while the -1 sentinel keeps the default of 3.
                UploadService.maxRetryCount = maxRetryCount;
            }

            // 10. Buffer Size
            if (bufferSize > 0) {
                UploadService.bufferSize = bufferSize;
            }

            // 11. Retry Delay
            if (retryDelay >= 0) {
                UploadService.retryDelay = retryDelay;
            }

            // info: Single Cache Thread Executor
            cachedExecutor = Executors.newCachedThreadPool();

            // info: Normal Parallel Executor
            normalExecutors = new ConcurrentHashMap<>();

            normalExecutors.put(ExecutionMode.SEQUENTIAL, Executors.newSingleThreadExecutor());
            // The pool is sized from the field after the overrides above, so those assignments
            // must come first: normalThreadCount = 4 gives 4 threads, while -1 leaves the default
            // of 2.
            normalExecutors.put(ExecutionMode.PARALLEL, Executors.newFixedThreadPool(UploadService.normalThreadCount));

            // info: Chunk Parallel Executor
            chunkExecutors = new ConcurrentHashMap<>();

            chunkExecutors.put(ExecutionMode.SEQUENTIAL, Executors.newSingleThreadExecutor());
            // Sized the same way from chunkThreadCount, so the chunk executors are kept apart from
            // the normal-file executors.
            chunkExecutors.put(ExecutionMode.PARALLEL, Executors.newFixedThreadPool(UploadService.chunkThreadCount));

            // info: Get Stored geoIpLocation Info
            UploadService.geoIpLocation = CacheDataStore.readGeoIpLocation(UploadService.cacheDirectory, clientInfo.getCode(), UploadService.bufferSize);

            // info: If not exist stored geoIpLocation Info, Make new and Store this
            if (null == UploadService.geoIpLocation) {
                // When nothing is cached for this service code, a fresh config with a 60 * 60 *
                // 1000 = 3,600,000 ms expiry is built and stored. storeGeoIpLocation assigns the
                // field before writing, and a write failure propagates out of initialize before
                // initialized is set.
                storeGeoIpLocation(UploadService.cacheDirectory, UploadService.clientInfo, UploadService.buildGeoIpLocation(UploadService.environment, (60 * 60 * 1000L))); // 만료시간 1시간
            }

            // info: 아래 작업을 위하여 상태 값을 여기서 완료 처리한다.
            UploadService.initialized = true;

            // info: 버전 업그레이드 작업 실행
            runUpgrade();

            // 12. Print Log
            Log.d(logTag, "- Version : " + version.getVersionName() + "(" + version.getVersionCode() + ")");
            Log.d(logTag, "- Context : " + UploadService.context);
            Log.d(logTag, "- Environment : " + UploadService.environment);
            Log.d(logTag, "- Cache Root Directory : " + UploadService.cacheDirectory);
            Log.d(logTag, "- Service : " + UploadService.clientInfo);
            Log.d(logTag, "- Upload Type Base Size : " + UploadService.uploadTypeBaseSize);
            Log.d(logTag, "- Chunk Size : " + UploadService.chunkSize);
            Log.d(logTag, "- Number Of Threads For Normal Parallel Executor : " + UploadService.normalThreadCount);
            Log.d(logTag, "- Number Of Threads For Chunk Parallel Executor : " + UploadService.chunkThreadCount);
            Log.d(logTag, "- Max Retry Count : " + UploadService.maxRetryCount);
            Log.d(logTag, "- Buffer Size : " + UploadService.bufferSize);
            // geoIpLocation is non-null here, because it was either read from the cache or
            // assigned by storeGeoIpLocation above.
            Log.d(logTag, "- GeoIpLocation : " + UploadService.geoIpLocation.toString());
        }

        // Logged on both paths, including the already-initialized one.
        Log.d(logTag, "=> Initialized.");
    }


    public static boolean isInitialized() {
        return initialized;
    }


    public static Context getContext() {
        return context;
    }


    public static ServerInfo getEnvironment() {
        return environment;
    }


    public static int getMaxRetryCount() {
        return maxRetryCount;
    }


    /**
     * These getters dereference clientInfo directly with no initialized check, so calling them
     * before initialize throws NullPointerException.
     */
    public static String getServiceCode() {
        return clientInfo.getCode();
    }


    public static String getServiceVersion() {
        return clientInfo.getVersion();
    }


    public static String getServiceUserId() {
        return clientInfo.getUserId();
    }


    public static String getServiceKey() {
        return clientInfo.getKey();
    }


    public static int getCacheCount() {
        if (!initialized) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getCodeText());
        }

        // Unlike the getters above, this guards on initialized and throws IllegalStateException
        // before the cache root is known.
        return CacheDataStore.countMetaDataFiles(cacheDirectory);
    }


    /**
     * Must be called after initialize, since clientInfo is null until then; hasServiceUserId
     * treats a null or empty id as unset.
     */
    public static void setServiceUserId(@NonNull final String serviceUserId) {
        clientInfo.setUserId(serviceUserId);
    }


    /**
     * Only queries the cache entry under "sos" that FileCache.deleteSosEntry would remove.
     */
    public static boolean isFileCached(@NonNull final String filePath) {
        if (!initialized) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getCodeText());
        }

        // The path is resolved under the "sos" subdirectory of the cache root and only existence
        // is tested, so a directory at that path also counts as cached.
        return new File(new File(cacheDirectory, "sos"), filePath).exists();
    }


    public static boolean removeFromCache(@NonNull final String filePath) {
        if (!initialized) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getCodeText());
        }

        // Unlike isFileCached, the cache root itself is passed to FileCache, and the result is
        // whatever FileCache.deleteMatching reports.
        return FileCache.deleteMatching(cacheDirectory, filePath);
    }


    public static void refreshGeoIpLocation() {
        // Set GeoIpLocation
        try {
            // The rebuilt config expires after 3000 ms instead of the one hour set at
            // initialization. Any failure, including a write error, is only logged, so callers
            // never see an exception.
            UploadService.storeGeoIpLocation(UploadService.cacheDirectory, UploadService.clientInfo, UploadService.buildGeoIpLocation(UploadService.environment, (3000L))); // 만료시간 3초
        } catch (Exception e) {
            Log.w(logTag, "Setting GeoIpLocation By SOS Error. Exception = " + AndroidInfo.stackTraceToString(e));
        }
    }


    private static ApiVersion getStoredVersion() {
        // runUpgrade treats a null result as "no stored version", which always triggers the
        // upgrade check.
        return CacheDataStore.readSosVersionInfo(cacheDirectory, bufferSize);
    }


    private static void storeVersion(@NonNull final ApiVersion version) {
        try {
            // A failed write is only logged, so the next initialization reads the older or missing
            // version and repeats the upgrade check.
            CacheDataStore.writeSosVersionInfo(cacheDirectory, version);
        } catch (Exception e) {
            Log.w(logTag, "Setting Version Info Error. Exception = " + AndroidInfo.stackTraceToString(e));
        }
    }


    private static boolean hasServiceUserId() {
        return !TextUtils.isEmpty(clientInfo.getUserId());
    }


    // 버전 업그레이드 처리
    private static void runUpgrade() {
        // Runs after initialized is set to true. It starts a VersionCheckTask only when no version
        // is stored or the stored one compares lower than the current version, so equal or newer
        // stored versions skip it.
        try {
            // info: 업그레이드에 사용될 정보 취득
            ApiVersion storedVersion = getStoredVersion();

            // info: 저장된 버전이 없거나 이전 버전인 경우 업그레이드 실행
            if ((null == storedVersion) || (storedVersion.compareTo(version) < 0)) {
                // The task receives both the stored version, possibly null, and the current one.
                // Because the finally block records the current version even when this throws, a
                // failed upgrade is not retried on the next initialization.
                new VersionCheckTask(storedVersion, version).start();
            }
        } catch (Exception e) {
            Log.w(logTag, "Running Upgrader Error. Exception = " + AndroidInfo.stackTraceToString(e));
        } finally {
            // info: Version 정보 업데이트
            storeVersion(version);
        }
    }


    private static ExecutorService getExecutor(@NonNull final UploadMode uploadMode, @NonNull final ExecutionMode executionMode) {
        // Any mode other than NORMAL selects the chunk executors. Before initialize both maps are
        // null, so this throws NullPointerException.
        return (uploadMode == UploadMode.NORMAL) ? normalExecutors.get(executionMode) : chunkExecutors.get(executionMode);
    }


    public static void submitTasks(
            @NonNull final UploadMode uploadMode,
            @NonNull final ExecutionMode executionMode,
            @Nullable final List<UploadTask> uploadTasks) {
        // A null or empty list is a no-op and does not touch the executors.
        if ((null != uploadTasks) && !uploadTasks.isEmpty()) {
            // info: Executor 취득
            ExecutorService executorService = UploadService.getExecutor(uploadMode, executionMode);

            // info: 작업 등록
            for (UploadTask uploadTask : uploadTasks) {
                // The Future returned by submit is discarded, so cancelTasks relies on each
                // UploadTask's own cancel method rather than on the executor.
                executorService.submit(uploadTask);
            }
        }
    }


    public static void cancelTasks(@Nullable final List<UploadTask> uploadTasks) {
        if ((null != uploadTasks) && !uploadTasks.isEmpty()) {
            for (UploadTask uploadTask : uploadTasks) {
                // Each task is cancelled through UploadTask.cancel(true), since the service keeps
                // no Future objects for the submitted tasks.
                uploadTask.cancel(true);
            }
        }
    }


    /**
     * Only the map's values are used and the call-id keys are ignored; null or empty lists inside
     * the map are skipped by cancelTasks.
     */
    public static void cancelAllTasks(@Nullable final Map<Integer, List<UploadTask>> uploadTasks) {
        if ((null != uploadTasks) && !uploadTasks.isEmpty()) {
            for (List<UploadTask> task : uploadTasks.values()) {
                cancelTasks(task);
            }
        }
    }


    /**
     * For the release environment only the expiry is set, leaving the country code and server
     * unset; every other environment copies both from the ServerInfo.
     */
    private static ServerConfig buildGeoIpLocation(@NonNull final ServerInfo environment, long expiryTimeInMillis) {
        ServerConfig geoIpLocation = new ServerConfig();

        // info: 만료시간 설정
        geoIpLocation.setExpiryTimeInMillis(expiryTimeInMillis);

        // info: Release 환경이 아닌 경우는 정보를 채운다.
        if (environment != ServerEnvironments.release) {
            // info: 국가 코드 설정
            geoIpLocation.setCountryCode(environment.getCountryCode());

            // info: 집계기능 Domain
            geoIpLocation.setUdServer(environment.getUdServer());
        }

        return geoIpLocation;
    }


    // GeoIpLocation 설정
    private static void storeGeoIpLocation(
            @NonNull final File rootCacheDirectory,
            @NonNull final ClientInfo clientInfo,
            @NonNull final ServerConfig geoIpLocation) throws IOException, JSONException {

        // info: 설정
        UploadService.geoIpLocation = geoIpLocation;

        // info: 설정
        Log.d(logTag, "Set GeoIpLocation = " + UploadService.geoIpLocation);

        // info: 설정한 정보를 Cache 에 저장
        CacheDataStore.writeGeoIpLocation(rootCacheDirectory, clientInfo.getCode(), geoIpLocation);
    }


    // 로그 전송
    public static void dispatchLog(@NonNull final LogType logType, @NonNull final Map<String, Object> keyValueMap) {
        // Any exception is caught and logged, including the NullPointerException raised when
        // geoIpLocation or cachedExecutor is still null before initialize, so logging never fails
        // the caller.
        try {
            // The target server comes from the current geoIpLocation, so a refresh through
            // refreshGeoIpLocation or storeGeoIpLocation changes where later logs are sent. The
            // request also carries the current requestTransformer field.
            GeoIpRequest geoIpRequest = new GeoIpRequest(
                    null, // Tag(선택)
                    logType.getEndpoint(), // API Endpoint
                    new LogPayload(logType, keyValueMap), // API Request Payload
                    UploadService.geoIpLocation.getUdServer(),
                    0,
                    requestTransformer,
                    null
            );

            // Fire-and-forget: the task runs on the cached pool with a null second argument, and
            // its Future is discarded.
            cachedExecutor.submit(new UploadTask(geoIpRequest, null));
        } catch (Exception e) {
            Log.w(logTag, "Cannot Dispatch Log. Exception = " + AndroidInfo.stackTraceToString(e));
        }
    }


    // 파일 업로드
    public static void uploadFile(
            @NonNull final String uploadName,
            @NonNull final String method,
            @NonNull final String filePath,
            @NonNull final ExecutionMode fileUploadExecutionMode,
            @NonNull final SimpleUploadListener callback,
            @Nullable final Cancelable outCancelable) {

        // info: 초기화 여부 확인
        if (!initialized) {
            // Prechecks run in a fixed order: initialized, network, user id, chunk size, then file
            // existence. The first failure is reported once through onPreCheckError and the method
            // returns without throwing. A null callback is tolerated despite the annotation.
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getMessage());
            if (null != callback) {
                callback.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getCodeText()));
            }
            return;
        }

        // info: 네트워크 연결 상태 확인
        if (!NetworkUtils.isConnected(context)) {
            // Connectivity is read through the stored context, which is set only when initialize
            // succeeds, so this check depends on the one before it.
            Log.e(logTag, ErrorCode.NETWORK_CONNECTION_REQUIRED.getMessage());

            if (null != callback) {
                callback.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getCodeText()));
            }
            return;
        }

        // info: 서비스 사용자 ID 설정 여부 확인
        if (!hasServiceUserId()) {
            Log.e(logTag, ErrorCode.SERVICE_USER_ID_REQUIRED.getMessage());
            if (null != callback) {
                callback.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getCodeText()));
            }
            return;
        }

        // info: Chunk 크기 확인
        if (chunkSize <= 0) {
            Log.e(logTag, ErrorCode.INCORRECT_CHUNK_SIZE.getMessage() + "(" + chunkSize + ")");
            if (null != callback) {
                callback.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getCodeText()));
            }
            return;
        }

        // info: 파일 존재여부 체크
        if (!FileUtils.existsFile(new File(filePath))) {
            // The path is logged in the message, but the exception passed to the callback carries
            // only the error code text.
            Log.e(logTag, ErrorCode.FILE_NOT_EXIST.getMessage() + "(" + filePath + ")");
            if (null != callback) {
                callback.onPreCheckError(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getCodeText()));
            }
            return;
        }

        // The upload runs on the unbounded cached pool, not the normal or chunk executors.
        cachedExecutor.execute(new VideoUploadRunnable(
                cacheDirectory,
                getEnvironment(),
                uploadName,
                method,
                filePath,
                chunkSize,
                3,
                null,
                callback,
                outCancelable));
    }


}
