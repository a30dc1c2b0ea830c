/*
 * Converts between org.json objects and the upload model. Saved upload tasks are written by
 * uploadTaskToJson and restored by parseUploadTask under the same keys. The task's result endpoint
 * round-trips through fileInfoToJson and parseFileInfo, and version and server settings have
 * matching write and read pairs. The remaining methods only parse server replies: a base response
 * with a nested server detail, chunk acknowledgements, a session, and video status with cover
 * images. Parsers read a key only after has(). Absent keys leave model defaults. get-based reads
 * throw JSONException on wrong types, while opt-based reads fall back to defaults.
 */
package app.cache.store;

import app.upload.ApiVersion;
import app.upload.ExecutionMode;
import app.upload.ResourceType;
import app.upload.UploadMode;
import net.jalvovia.model.ClientInfo;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.ServerConfig;
import net.jalvovia.model.response.BaseResponse;
import net.jalvovia.model.response.ChunkResponse;
import net.jalvovia.model.response.ChunkResponse2;
import net.jalvovia.model.response.ServerDetail;
import net.jalvovia.model.response.ServiceInfo;
import upload.request.UploadParams;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {

  /**
   * Enums are stored by their numeric codes and the file by its absolute path, so parseUploadTask
   * can rebuild them. org.json drops a key put with a null value, so a null result leaves "result"
   * out entirely.
   */
  public static JSONObject uploadTaskToJson(UploadParams uploadParams) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("sosVersionCode", uploadParams.getSosVersion().getVersionCode());

    json.put("serviceCode", uploadParams.getService().getCode());
    json.put("serviceVersion", uploadParams.getService().getVersion());
    json.put("serviceUserId", uploadParams.getService().getUserId());

    json.put("udServer", uploadParams.getUdServer());
    json.put("uploadType", uploadParams.getUploadType().getCode());
    json.put("uploadWay", uploadParams.getUploadWay().getCode());
    json.put("filePath", uploadParams.getFile().getAbsolutePath());
    json.put("fileLength", uploadParams.getFileLength());
    json.put("fileLastModifiedTime", uploadParams.getFileLastModifiedTime());
    json.put("fileType", uploadParams.getFileType().getCode());
    json.put("id", uploadParams.getTaskId());
    json.put("unitSize", uploadParams.getUnitSize());
    json.put("unitCount", uploadParams.getUnitCount());
    // The array is stored through its toString text, for example "[1, 0, 2]". parseUploadTask
    // reads that back with getString and parses it again as a JSONArray.
    json.put("unitUploadInfo", uploadParams.getUnitUploadInfo());

    JSONObject filesInfo = fileInfoToJson(uploadParams.getResult());

    json.put("result", filesInfo);

    // The uploaded size is written under preparedTime, and parseUploadTask reads that key back
    // into setUploadedSize, so both sides must change together.
    json.put("preparedTime", uploadParams.getUploadedSize());

    return json;
  }

  /**
   * Returns null for a null endpoint. A null id or url is written as JSONObject.NULL, not dropped,
   * so parseFileInfo can tell an explicit null from a missing key.
   */
  public static JSONObject fileInfoToJson(Endpoint endpointDetail) throws JSONException {
    if (endpointDetail == null) {
      return null;
    }

    JSONObject filesDetail = new JSONObject();
    filesDetail.put("id", endpointDetail.getId() == null ? JSONObject.NULL : endpointDetail.getId());
    filesDetail.put("url", endpointDetail.getUrl() == null ? JSONObject.NULL : endpointDetail.getUrl());

    return filesDetail;
  }

  /**
   * Every key is optional, but the ClientInfo is always attached, even when it is empty. A present
   * key of the wrong type, such as a non-numeric uploadType, throws JSONException.
   */
  public static UploadParams parseUploadTask(JSONObject json) throws JSONException {
    UploadParams uploadParams = new UploadParams();
    if (json.has("sosVersionCode")) {
      ApiVersion sosVersion = ApiVersion.fromVersionCode(json.getInt("sosVersionCode"));
      uploadParams.setSosVersion(sosVersion);
    }

    ClientInfo service = new ClientInfo();
    if (json.has("serviceCode")) {
      service.setCode(json.getString("serviceCode"));
    }
    if (json.has("serviceVersion")) {
      service.setVersion(json.getString("serviceVersion"));
    }
    if (json.has("serviceUserId")) {
      service.setUserId(json.getString("serviceUserId"));
    }
    uploadParams.setService(service);

    if (json.has("udServer")) {
      uploadParams.setUdServer(json.getString("udServer"));
    }

    if (json.has("uploadType")) {
      uploadParams.setUploadType(UploadMode.fromCode(json.getInt("uploadType")));
    }

    if (json.has("uploadWay")) {
      uploadParams.setUploadWay(ExecutionMode.fromCode(json.getInt("uploadWay")));
    }

    if (json.has("filePath")) {
      uploadParams.setFile(new File(json.getString("filePath")));
    }

    if (json.has("fileLength")) {
      uploadParams.setFileLength(json.getLong("fileLength"));
    }

    if (json.has("fileLastModifiedTime")) {
      uploadParams.setFileLastModifiedTime(json.getLong("fileLastModifiedTime"));
    }

    if (json.has("fileType")) {
      uploadParams.setFileType(ResourceType.fromCode(json.getInt("fileType")));
    }

    if (json.has("id")) {
      uploadParams.setTaskId(json.getString("id"));
    }

    if (json.has("unitSize")) {
      uploadParams.setUnitSize(json.getLong("unitSize"));
    }

    if (json.has("unitCount")) {
      uploadParams.setUnitCount(json.getInt("unitCount"));
    }

    if (json.has("unitUploadInfo")) {
      // The stored value is array text, not a nested array, so it is read as a string and parsed.
      // Each element must be an integer.
      JSONArray array = new JSONArray(json.getString("unitUploadInfo"));
      AtomicIntegerArray chunks = new AtomicIntegerArray(array.length());
      for (int ii = 0; ii < array.length(); ++ii) {
        chunks.set(ii, array.getInt(ii));
      }

      uploadParams.setUnitUploadInfo(chunks);
    }

    if (json.has("result")) {
      Endpoint endpointDetail = parseFileInfo(json.getJSONObject("result"));
      uploadParams.setResult(endpointDetail);
    }

    if (json.has("preparedTime")) {
      uploadParams.setUploadedSize(json.getLong("preparedTime"));
    }

    return uploadParams;
  }

  public static JSONObject versionToJson(ApiVersion version) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("sosVersionCode", version.getVersionCode());

    return json;
  }

  /**
   * Unlike the task parser, this requires sosVersionCode and throws JSONException when it is
   * missing.
   */
  public static ApiVersion parseSosVersion(JSONObject json) throws JSONException {
    return ApiVersion.fromVersionCode(json.getInt("sosVersionCode"));
  }

  public static BaseResponse parseBaseResponse(JSONObject json) throws JSONException {
    BaseResponse baseResponse = new BaseResponse();
    if(json.has("code")) {
      baseResponse.setCode(json.getInt("code"));
    }

    if(json.has("sos")) {
      baseResponse.setSos(json.getBoolean("sos"));
    }

    // message must be a JSON object; it is parsed as a server detail.
    if(json.has("message")) {
      baseResponse.setMessage(parseUrlInfo(json.getJSONObject("message")));
    }

    return baseResponse;
  }

  /**
   * expireTime holds seconds, read as text and converted to milliseconds. For example, 120 becomes
   * 120000. Text that is not a number throws NumberFormatException, which is unchecked.
   */
  public static ServerDetail parseUrlInfo(JSONObject detailData) throws JSONException {
    ServerDetail urlInfo = new ServerDetail();

    if(detailData.has("id")) {
      urlInfo.setId(detailData.getString("id"));
    }

    if(detailData.has("url")) {
      urlInfo.setUrl(detailData.getString("url"));
    }

    if(detailData.has("ipAddr")) {
      urlInfo.setIpAddr(detailData.getString("ipAddr"));
    }

    if(detailData.has("countryCode")) {
      urlInfo.setCountryCode(detailData.getString("countryCode"));
    }

    if(detailData.has("udServer")) {
      urlInfo.setUdServer(detailData.getString("udServer"));
    }

    if(detailData.has("expireTime")) {
      urlInfo.setExpiryTimeInMillis(Long.valueOf(detailData.getString("expireTime")) * 1000L);
    }

    return urlInfo;
  }

  /**
   * The expiry is written as whole seconds by integer division, so 120999 ms is stored as 120 and
   * read back as 120000 ms.
   */
  public static JSONObject serverInfoToJson(ServerConfig serverInfo) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("ipAddr", serverInfo.getIpAddr());
    json.put("countryCode", serverInfo.getCountryCode());
    json.put("udServer", serverInfo.getUdServer());
    json.put("expireTime", serverInfo.getExpiryTimeInMillis()/1000L);

    return json;
  }

  public static ServerConfig parseServerInfo(JSONObject json) throws JSONException {
    ServerConfig serverInfo = new ServerConfig();
    if(json.has("ipAddr")) {
      serverInfo.setIpAddr(json.getString("ipAddr"));
    }
    if(json.has("countryCode")) {
      serverInfo.setCountryCode(json.getString("countryCode"));
    }
    if(json.has("udServer")) {
      serverInfo.setUdServer(json.getString("udServer"));
    }
    if(json.has("expireTime")) {
      serverInfo.setExpiryTimeInMillis(Long.valueOf(json.getString("expireTime")) * 1000L);
    }

    return serverInfo;
  }

  /**
   * has() is also true for an explicit JSON null, so isNull separates that case and sets the field
   * to null. Keys that are absent leave the field at the Endpoint default.
   */
  public static Endpoint parseFileInfo(JSONObject detailData) throws JSONException {
    if (detailData == null) {
      return null;
    }

    Endpoint fileInfo = new Endpoint();

    if(detailData.has("id")) {
      String id = null;
      if (detailData.isNull("id")) {
        fileInfo.setId(null);
      } else {
        id = detailData.getString("id");
        fileInfo.setId(id);
      }
    }

    if(detailData.has("url")) {
      String url = null;
      if (detailData.isNull("url")) {
        fileInfo.setUrl(null);
      } else {
        url = detailData.getString("url");
        fileInfo.setUrl(url);
      }
    }

    return fileInfo;
  }

  /**
   * The opt readers return false or 0 for values of the wrong type instead of throwing.
   */
  public static ChunkResponse parseChunkResponse(JSONObject json) {
    ChunkResponse response = new ChunkResponse();

    if (json.has("result")) {
      response.setResult(json.optBoolean("result"));
    }
    if (json.has("chunkIndex")) {
      response.setChunkIndex(json.optInt("chunkIndex"));
    }
    if (json.has("chunkSize")) {
      response.setChunkSize(json.optInt("chunkSize"));
    }

    return response;
  }

  public static ServiceInfo parseSession(JSONObject json) {
    ServiceInfo session = new ServiceInfo();

    if (json.has("key")) {
      session.setKey(json.optString("key"));
    }

    if (json.has("serviceId")) {
      session.setServiceId(json.optInt("serviceId"));
    }

    if (json.has("sessionTime")) {
      session.setSessionTime(json.optLong("sessionTime"));
    }

    if (json.has("sessionExpireTime")) {
      session.setSessionTime(json.optLong("sessionExpireTime"));
    }

    return session;
  }

  /**
   * Returns null when data is missing, is not an object, or has no video key. Otherwise it returns
   * a response even when the video array is empty; the status is then unset and there are no
   * covers. Only the first video entry is read. Covers come from those of its data items whose
   * type is COVER, ignoring case, and a non-object item throws JSONException.
   */
  public static ChunkResponse2 parseVideoInfo(JSONObject json) throws JSONException {
    if (json.has("data")) {
      ChunkResponse2 res = new ChunkResponse2();
      // optJSONObject returns null when "data" is not an object, which counts as missing.
      JSONObject resData = json.optJSONObject("data");
      if (resData != null && resData.has("video")) {
        JSONArray videoInfo = resData.optJSONArray("video");
        if (videoInfo != null && videoInfo.length() > 0) {
          // optString yields "" when status is missing, and that is what fromValue receives.
          res.setStatus(ChunkResponse2.VideoStatus.fromValue(videoInfo.getJSONObject(0).optString("status")));
          JSONArray data = videoInfo.getJSONObject(0).optJSONArray("data");
          if (data != null && data.length() > 0) {
            for (int jj = 0, size = data.length(); jj < size; ++jj) {
              // optString returns "" for a missing type, so the comparison never meets null.
              if (data.getJSONObject(jj).optString("type").equalsIgnoreCase("COVER")) {
                ChunkResponse2.VideoCover cover = new ChunkResponse2.VideoCover();
                String videoId = data.getJSONObject(jj).optString("videoId");
                String path = data.getJSONObject(jj).optString("path");

                cover.setVideoId(videoId);
                cover.setPath(path);
                res.addCover(cover);
              }
            }
          }
        }

        return res;
      }
    }

    return null;
  }
}
