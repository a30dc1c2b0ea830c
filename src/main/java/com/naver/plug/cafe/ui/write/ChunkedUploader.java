/*
 * Uploads a file to a server URL in steps and queues upload jobs across instances.
 * createUploadRequest builds a first request tagged with the caller's listener and adds it to the
 * static pendingRequests queue. upload then sends the file as one chunk if it is at most 5242880
 * bytes, or as chunks of that size sent one after another. After the last chunk, initUpload posts
 * the chunk sizes as JSON, fetchThumbnail takes the first thumbnail and finishUpload completes,
 * reporting to UploadListener and running the next queued request. createUploadRequest must run
 * before upload, because it sets the file that every later step reads.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.UploadRequestFactory;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChunkedUploader {
	/**
	 * Progress comes as chunks finished out of chunks total. onError gets the server response when
	 * a step replied with failure, or the PlugError when the request itself failed, with the other
	 * argument null.
	 */
	public static interface UploadListener {
		public void onProgress(int chunkIndex, int chunkCount);

		public void onError(Response response, PlugError error, Request request);

		public void onComplete(Response response, Request request);
	}

	/**
	 * Static, so every instance shares it: createUploadRequest appends, executeNextPending runs
	 * and removes the head, and cancelAll cancels and empties it.
	 */
	private static Vector<Request> pendingRequests = new Vector<>();

	private File file;
	private Vector<Request> chunkRequests;
	/**
	 * Number of chunk requests that have succeeded, which is also the index of the next chunk to
	 * send.
	 */
	private int chunkIndex;

	private UploadListener listener;

	private ChunkedUploader() {
	}

	/**
	 * Returns null when the file is null or missing, or when the random video API path is taken;
	 * the returned request is not executed here.
	 */
	public Request createUploadRequest(Context context, File file,
			RequestListener<UploadRequestFactory.UploadResultResponse> requestListener) {
		this.file = file;
		if (file == null || !file.exists()) {
			return null;
		}

		if (UploadRequestFactory.shouldUseRandomVideoApi()) {
			openRandomVideoApi(context);
			return null;
		}

		Request<UploadRequestFactory.UploadResultResponse> request =
				UploadRequestFactory.createUploadResultRequest(file.length(), file.getName());
		// The tag keeps the listener so that executeNextPending can later execute the request with
		// it.
		request.setTag(requestListener);
		pendingRequests.add(request);
		return request;
	}

	public void upload(Context context, String url) {
		chunkRequests = new Vector<>();
		// Files up to and including 5242880 bytes go as a single chunk numbered 1 with the full
		// length; larger files are split by queueChunks.
		if (file.length() <= 5242880L) {
			Request request = UploadRequestFactory.createChunkRequest(1, file.length(), url, file);
			request.execute(context, new RequestListener<UploadRequestFactory.ChunkUploadResponse>() {
				@Override
				public void onSuccess(UploadRequestFactory.ChunkUploadResponse response) {
					if (listener != null) {
						listener.onProgress(1, 1);
					}
					initUpload(context, url);
				}

				@Override
				public void onFailure(PlugError error) {
					if (listener != null) {
						listener.onError(null, error, request);
					}
				}
			});
		} else {
			queueChunks(context, url);
		}
	}

	/**
	 * Sends the chunk at index, and each success sends the next one, so only one chunk is in
	 * flight at a time and order is kept. An index past the list returns without sending a
	 * request.
	 */
	private void uploadChunk(final Context context, final String url, int index) {
		if (chunkRequests == null || chunkRequests.size() <= index) {
			return;
		}

		final Request request = chunkRequests.get(index);
		request.execute(context, new RequestListener<UploadRequestFactory.ChunkUploadResponse>() {
			@Override
			public void onSuccess(UploadRequestFactory.ChunkUploadResponse response) {
				// Locks the listener object itself, so separate chunk callbacks do not share this
				// lock.
				synchronized (this) {
					chunkIndex++;
					if (chunkRequests == null || chunkRequests.size() <= chunkIndex) {
					} else {
						uploadChunk(context, url, chunkIndex);
					}

					if (listener != null) {
						// Reported after the next chunk has been started, e.g. 2 of 3 after the
						// second chunk of a 12582912-byte file.
						listener.onProgress(chunkIndex, chunkRequests.size());
					}
				}

				// When chunkIndex reaches the chunk count, 3 for that file, the chunk info is
				// sent.
				if (chunkIndex >= countChunks(file)) {
					initUpload(context, url);
				}
			}

			@Override
			public void onFailure(PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	private void initUpload(final Context context, final String url) {
		Request request = UploadRequestFactory.createInitRequest(url, file.getName(), buildChunkInfoJson());
		request.execute(context, new RequestListener<UploadRequestFactory.InitUploadResponse>() {
			@Override
			public void onSuccess(UploadRequestFactory.InitUploadResponse response) {
				// A false resultCode is reported as an error, so the next queued upload can start.
				if (response.resultCode) {
					fetchThumbnail(context, url);
				} else if (listener != null) {
					listener.onError(response, null, request);
				}
			}

			@Override
			public void onFailure(PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	private void fetchThumbnail(final Context context, final String url) {
		Request request = UploadRequestFactory.createThumbnailRequest(url, file.getName());
		request.execute(context, new RequestListener<UploadRequestFactory.ThumbnailResponse>() {
			@Override
			public void onSuccess(UploadRequestFactory.ThumbnailResponse response) {
				// With no thumbnail returned the upload is reported as an error.
				if (response.resultCode && response.data.thumbnailList.size() != 0) {
					finishUpload(context, url, response.data.thumbnailList.get(0));
				} else if (listener != null) {
					listener.onError(response, null, request);
				}
			}

			@Override
			public void onFailure(PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	/**
	 * Last step: both outcomes clear the chunk list, but only success starts the next queued
	 * request.
	 */
	private void finishUpload(final Context context, final String url, String thumbnail) {
		Request request = UploadRequestFactory.createCompleteRequest(url, file.getName(), thumbnail);
		request.execute(context, new RequestListener<UploadRequestFactory.CompleteUploadResponse>() {
			@Override
			public void onSuccess(UploadRequestFactory.CompleteUploadResponse response) {
				super.onSuccess(response);

				if (listener != null) {
					listener.onComplete(response, request);
				}

				executeNextPending(context);

				clearChunkRequests();
			}

			@Override
			public void onFailure(PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}

				clearChunkRequests();
			}
		});
	}

	/**
	 * chunkRequests is assigned in upload, which every path to this method starts from.
	 */
	private void clearChunkRequests() {
		chunkRequests.clear();
	}

	/**
	 * Builds one request per chunk with a number counted from 1, a size and a byte offset, e.g.
	 * offsets 0, 5242880 and 10485760 for a 12582912-byte file, then sends the first.
	 */
	private void queueChunks(Context context, String apiUrl) {
		int chunkCount = countChunks(file);
		int start = 0;
		int chunkNumber = 0;
		for (int i = 0; i < chunkCount; i++) {
			int chunkSize;
			if (i == chunkCount - 1) {
				// The last chunk is the rest of the file, e.g. a 12582912-byte file gives 5242880,
				// 5242880, 2097152 and a 10485760-byte file 5242880, 5242880.
				chunkSize = (int) (file.length() - (chunkCount - 1) * 5242880L);
			} else {
				chunkSize = 5242880;
			}

			Request<UploadRequestFactory.ChunkUploadResponse> chunkRequest =
					UploadRequestFactory.createChunkRequest(++chunkNumber, chunkSize, apiUrl, file, start);

			if (i == chunkCount - 1) {
				start += (int) (file.length() % 5242880L);
			} else {
				start += 5242880;
			}

			chunkRequests.add(chunkRequest);
		}

		uploadChunk(context, apiUrl, 0);
	}

	// 5MB(5242880 바이트) 단위로 분할한 청크 개수
	private int countChunks(File file) {
		// Rounds up: 12582912 bytes give 2 + 1 = 3 chunks, 10485760 give 2 + 0 = 2, and an empty
		// file gives 0.
		return (int) (file.length() / 5242880L)
				+ (file.length() % 5242880L > 0 ? 1 : 0);
	}

	/**
	 * Serializes a list with one map per chunk, holding chunkNum from 1 and chunkSize as strings,
	 * using the same sizes as queueChunks.
	 */
	private String buildChunkInfoJson() {
		int chunkCount = countChunks(file);
		// The rest of the file after the full chunks: 5242880 itself for an exact multiple of
		// 5242880.
		int lastChunkSize = (int) (file.length() - (chunkCount - 1) * 5242880L);
		List<Map<String, String>> chunks = new ArrayList<>();
		for (int i = 0; i < chunkCount; i++) {
			HashMap<String, String> map = new HashMap<>();
			map.put("chunkNum", String.valueOf(i + 1));
			map.put("chunkSize", String.valueOf(i == chunkCount - 1 ? lastChunkSize : 5242880));
			chunks.add(map);
		}
		return new GsonBuilder().create().toJson(chunks);
	}

	public static synchronized ChunkedUploader newInstance() {
		return new ChunkedUploader();
	}

	/**
	 * Cancels only requests still waiting in the queue; one already taken by executeNextPending is
	 * no longer in it.
	 */
	public static void cancelAll() {
		for (Request request : pendingRequests) {
			request.cancel();
		}

		pendingRequests.clear();
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs asynchronously; a null or empty video API list leaves nothing opened, and only success
	 * is handled here.
	 */
	public static void openRandomVideoApi(Context context) {
		CafeRequests.connectionsRequest.execute(context, new RequestListener<ArticleApi.ConnectionsResult>() {
			@Override
			public void onSuccess(ArticleApi.ConnectionsResult response) {
				List<String> apis = response.optional.apis.video;
				if (apis == null || apis.size() == 0) {
					return;
				}

				// Math.random() is below 1, so the index stays in 0 to size - 1, e.g. 0.7 with 3
				// entries gives 2.
				int index = (int) (Math.random() * response.optional.apis.video.size());
				String url = response.optional.apis.video.get(index);

				UploadRequestFactory.openVideoApi(url);
			}
		});
	}

	/**
	 * A null head is dropped without executing; the head is removed only after execute has been
	 * called.
	 */
	public static void executeNextPending(Context context) {
		if (pendingRequests == null || pendingRequests.size() == 0) {
			return;
		}

		Request request = pendingRequests.get(0);
		if (request != null) {
			request.execute(context, (RequestListener) request.getTag());
		}
		pendingRequests.remove(0);
	}
}
