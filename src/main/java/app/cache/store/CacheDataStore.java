/*
 * Persists three kinds of cached records as JSON files through FileCache: an API version record, a
 * server configuration keyed by device serial, and per-file upload metadata keyed by serial and
 * URL-encoded file id. Writers convert an object with JsonConverter and store the bytes of its
 * string. Readers check existence, read the bytes and parse them, returning null with a warning on
 * a missing file or any failure instead of throwing. updateCachedMetaData ties these together by
 * loading a file's metadata, marking one unit, and then either deleting the record or writing it
 * back.
 */
package app.cache.store;

import android.util.Log;

import app.upload.ApiVersion;
import app.upload.SosDataKey;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.ServerConfig;
import upload.request.UploadParams;
import upload.request.param.ChunkContentType;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheDataStore {

    private static final String TAG = CacheDataStore.class.getSimpleName();

    /**
     * Only static members are used, so no instances are created.
     */
    private CacheDataStore() {}

    /**
     * Stores the record under the fixed name "sos" with no serial directory, so there is a single
     * version record shared by all devices. Each write replaces the previous content.
     */
    public static void writeSosVersionInfo(File path, ApiVersion appVersionInfo) throws IOException, JSONException {
        JSONObject jObject = JsonConverter.versionToJson(appVersionInfo);
        byte[] contents = jObject.toString().getBytes();
        FileCache.writeBytes(path, SosDataKey.SOS_VERSION_INFO_DATA, null, "sos", contents);
    }

    /**
     * chunkMaxSize only sets the read step in FileUtils.readRange and does not limit how much is
     * read. The method returns null for a missing file, a read error or a parse failure.
     */
    public static ApiVersion readSosVersionInfo(File path, int chunkMaxSize) {
        if (!FileCache.exists(path, SosDataKey.SOS_VERSION_INFO_DATA, null, "sos")) {
            Log.w(TAG, "SOS Version Info Cache Data File Not Exist.");
            return null;
        }

        byte[] contents = null;
        try {
            contents = FileCache.readBytes(path, SosDataKey.SOS_VERSION_INFO_DATA, null, "sos", chunkMaxSize);
        } catch (Exception e) {
            Log.w(TAG, "Getting SOS Version Info Cache Data Error From Cache File.");
            return null;
        }

        try {
            // The bytes are decoded with the platform default charset, the same one the writers'
            // getBytes uses, so the text round-trips.
            JSONObject jObject = new JSONObject(new String(contents));
            return JsonConverter.parseSosVersion(jObject);
        } catch (Exception e) {
            Log.w(TAG, "Parsing SOS Version Info Cache Data Error.");
            return null;
        }
    }

    /**
     * Encodes the raw file id with URLEncoder before the lookup, so characters such as "/" become
     * part of one file name instead of a path. An encoding failure is logged and yields null, as
     * does a null result from readMetaData.
     */
    public static UploadParams loadMetaData(File path, String externalStdSerialNo, String fileId, int chunkMaxSize) {
        UploadParams params = null;

        try {
            params = readMetaData(path, externalStdSerialNo, URLEncoder.encode(fileId, "UTF-8"), chunkMaxSize);
        } catch (Exception e) {
            Log.w(TAG, "Cache Data File Name Encoding Error. id = " + fileId);
        }

        return params;
    }

    /**
     * Applies the same encoding as loadMetaData, so a raw id passed here removes the record that
     * writeMetaData created for it.
     */
    public static void deleteMetaData(File path, String externalStdSerialNo, String fileId) {
        try {
            removeMetaData(path, externalStdSerialNo, URLEncoder.encode(fileId, "UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "Cache Data File Name Encoding Error. id = " + fileId);
        }
    }

    /**
     * The device serial is the file name and there is no subdirectory, so each device keeps its
     * own server configuration.
     */
    public static void writeGeoIpLocation(File path, String externalStdSerialNo, ServerConfig serverInfo) throws IOException, JSONException {
        JSONObject jObject = JsonConverter.serverInfoToJson(serverInfo);
        byte[] contents = jObject.toString().getBytes();
        FileCache.writeBytes(path, SosDataKey.GEOIPLOCATION_DATA, null, externalStdSerialNo, contents);
    }

    public static ServerConfig readGeoIpLocation(File path, String externalStdSerialNo, int chunkMaxSize) {
        if (!FileCache.exists(path, SosDataKey.GEOIPLOCATION_DATA, null, externalStdSerialNo)) {
            Log.w(TAG, "GeoIpLocation Cache Data File Not Exist.");
            return null;
        }

        byte[] contents = null;
        try {
            contents = FileCache.readBytes(path, SosDataKey.GEOIPLOCATION_DATA, null, externalStdSerialNo, chunkMaxSize);
        } catch (Exception e) {
            Log.w(TAG, "Getting GeoIpLocation Cache Data Error From Cache File.");
            return null;
        }

        try {
            JSONObject jObject = new JSONObject(new String(contents));
            return JsonConverter.parseServerInfo(jObject);
        } catch (Exception e) {
            Log.w(TAG, "Parsing GeoIpLocation Cache Data Error.");
            return null;
        }
    }

    /**
     * Uses the device serial as the directory and the encoded file id as the file name, the same
     * layout that loadMetaData and deleteMetaData look up. An existing record is overwritten.
     */
    public static void writeMetaData(File path, UploadParams uploadTask) throws IOException, JSONException {
        JSONObject jObject = JsonConverter.uploadTaskToJson(uploadTask);
        byte[] contents = jObject.toString().getBytes();
        FileCache.writeBytes(path, SosDataKey.META_DATA, uploadTask.getDevice().getExternalStdSerialNo(), URLEncoder.encode(uploadTask.getFileId(), "UTF-8"), contents);
    }

    /**
     * fileId must already be URL-encoded. Raw ids go through loadMetaData instead.
     */
    public static UploadParams readMetaData(File path, String externalStdSerialNo, String fileId, int chunkMaxSize) {
        if (!FileCache.exists(path, SosDataKey.META_DATA, externalStdSerialNo, fileId)) {
            Log.w(TAG, "Cache Data File Not Exist.");
            return null;
        }

        byte[] contents = null;
        try {
            contents = FileCache.readBytes(path, SosDataKey.META_DATA, externalStdSerialNo, fileId, chunkMaxSize);
        } catch (Exception e) {
            Log.w(TAG, "Getting Cache Data Error From Cache File.");
            return null;
        }

        try {
            JSONObject jObject = new JSONObject(new String(contents));
            return JsonConverter.parseUploadTask(jObject);
        } catch (Exception e) {
            Log.w(TAG, "Parsing Cache Data Error.");
            return null;
        }
    }

    /**
     * Like readMetaData, this expects an already encoded fileId.
     */
    public static void removeMetaData(File path, String externalStdSerialNo, String fileId) {
        FileCache.deleteFile(path, SosDataKey.META_DATA, externalStdSerialNo, fileId);
    }

    // Deletes the meta data files of every serial directory and returns how many were deleted.
    public static int deleteMetaDataFiles(File path) {
        int cnt = 0;
        // A null list means there are no serial subdirectories, or the directory could not be
        // listed, and the count stays at zero.
        List<String> directories = FileCache.listDirectoryNames(path, SosDataKey.META_DATA);
        if (directories != null)
        {
            for (String directory : directories)
            {
                cnt += FileCache.deleteFilesIn(path, SosDataKey.META_DATA, directory);
            }
        }

        return cnt;
    }

    /**
     * The method is synchronized so that two chunk completions in this process cannot load the
     * same record and overwrite each other's unit flag. The load, change and write span several
     * FileCache calls, and each of those is locked only on its own.
     */
    public static synchronized void updateCachedMetaData(File path, ChunkContentType chunkContentType, Endpoint endpoint) {
        try {
            String externalStdSerialNo = chunkContentType.getExternalStdSerialNo();
            String fileId = chunkContentType.getFileId();
            int unitOrder = chunkContentType.getUnitOrder();
            int chunkMaxSize = chunkContentType.getChunkMaxSize();

            UploadParams params = loadMetaData(path, externalStdSerialNo, fileId, chunkMaxSize);
            if (params != null) {
                int unitUploadStatus = 1;
                // Sets the entry at the chunk's unit order to status 1. For example, unit order 2
                // sets the third entry.
                params.getUnitUploadInfo().set(unitOrder, unitUploadStatus);
                params.setService(endpoint);
                Log.i(TAG, "Updated Cached Meta Data = " + params.toString());

                // Once every unit is marked, the record is removed so it is not loaded again.
                // Otherwise the updated flags are written back for the next chunk.
                if (params.isAllUnitsUploaded()) {
                    Log.d(TAG, "All Units Are Uploaded. Removing Cached Meta Data File...");
                    deleteMetaData(path, externalStdSerialNo, fileId);
                } else {
                    Log.d(TAG, "Some Units Still Remains. Setting Cached Meta Data To File...");
                    writeMetaData(path, params);
                }
            }
        } catch (Exception e) {
            // Any failure, including a write error, is logged with its full trace and swallowed,
            // so the caller never receives it.
            Log.w(TAG, "Arranging Cached Meta Data Error. Exception = " + AndroidInfo.stackTraceToString(e));
        }
    }

}
