/*
 * Downloads a fixed set of three GIF wallpapers into an app external-files folder, and maps a GIF
 * type number to its local file path or its URL. The lists gifNames, gifTypes and gifUrls line up
 * by index, and the maps built from them drive all lookups. downloadGif and tryBatchDownload hand
 * work to TaskScheduler. downloadFile skips unknown or in-flight URLs and enqueues an OkHttp call.
 * Its callback writes the file through saveGif and posts a ThemeDownloadEvent carrying success or
 * failure and the URL.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.event.ThemeDownloadEvent;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;
import com.altetec.dialer.callsplash.colorphone.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class GifDownloadManager {
	private static GifDownloadManager instance;

	/**
	 * Entries at the same index belong together; for example, type 9 pairs with gif_chick and the
	 * second URL.
	 */
	private final ArrayList<String> gifNames = new ArrayList<>(
			Arrays.asList("gif_lightning",
					"gif_chick",
					"gif_pumpkin"));
	private final ArrayList<Integer> gifTypes = new ArrayList<>(
			Arrays.asList(8,
					9,
					11));
	private final ArrayList<String> gifUrls = new ArrayList<>(
			Arrays.asList(ServerRequests.serverUrl("https://cdn1.example/caller_screen/gif_wallpaper/gif_lightning.gif"),
					ServerRequests.serverUrl("https://cdn1.example/caller_screen/gif_wallpaper/gif_chick.gif"),
					ServerRequests.serverUrl("https://cdn2.example/files/gif/gif_e.gif")));
	/**
	 * These map initializers read the lists, so they must stay below them: field initializers run
	 * in textual order, and the lists would still be null if moved after.
	 */
	private final Map<String, String> nameToUrl = new HashMap<String, String>() {
		{
			put(gifNames.get(0), gifUrls.get(0));
			put(gifNames.get(1), gifUrls.get(1));
			put(gifNames.get(2), gifUrls.get(2));
		}
	};
	/**
	 * Reverse of nameToUrl; saveGif uses it to turn a finished URL into the file name.
	 */
	private final Map<String, String> urlToName = new HashMap<String, String>() {
		{
			put(gifUrls.get(0), gifNames.get(0));
			put(gifUrls.get(1), gifNames.get(1));
			put(gifUrls.get(2), gifNames.get(2));
		}
	};
	private final Map<Integer, String> typeToName = new HashMap<Integer, String>() {
		{
			put(gifTypes.get(0), gifNames.get(0));
			put(gifTypes.get(1), gifNames.get(1));
			put(gifTypes.get(2), gifNames.get(2));
		}
	};
	/**
	 * Holds an in-flight flag per URL, set true before a request is enqueued and false in either
	 * callback. Only the three known URLs are keys.
	 */
	private Map<String, Boolean> downloadingState = new HashMap<String, Boolean>() {
		{
			put(gifUrls.get(0), false);
			put(gifUrls.get(1), false);
			put(gifUrls.get(2), false);
		}
	};
	/**
	 * Collects the URLs of GIFs found missing by tryBatchDownload for its scheduled run.
	 */
	private List<String> pendingDownloads = new ArrayList<>();

	private GifDownloadManager() {
		ensureGifFolder();
	}

	private String getGifFolder() {
		return FileUtils.getExternalFilesDirectoryPath("gif_files");
	}

	/**
	 * For example, "gif_chick" becomes "<gif folder>/gif_chick.gif".
	 */
	private String getGifFile(String gifName) {
		return getGifFolder() + "/" + gifName + ".gif";
	}

	private void saveGif(String url, Response response) {
		// The name comes from urlToName, so the URL must be one of the three stored strings.
		String rawFileName = urlToName.get(url);
		String gifFileName = getGifFile(rawFileName);

		File gifFile = new File(gifFileName);
		// Any old file is deleted before writing, and a failed write or an error reply deletes
		// what was written, so the GIF counts as missing again.
		if (gifFile.exists()) {
			gifFile.delete();
		}
		if (!gifFile.getParentFile().exists()) {
			gifFile.getParentFile().mkdir();
		}

		boolean isSucc = true;
		try {
			// A non-2xx reply is thrown into the catch below, so it takes the same delete-and-fail
			// path as a write error.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			BufferedSink sink = Okio.buffer(Okio.sink(gifFile));

			try {
				sink.writeAll(response.body().source());
			} finally {
				sink.close();
			}
		} catch (Exception e) {
			isSucc = false;
			gifFile.delete();
		} finally {
			// The response is closed on both success and failure.
			response.close();
		}
		// The event is posted only after the file is fully written or deleted, so listeners see
		// the final file state.
		EventBus.getDefault()
				.post(new ThemeDownloadEvent(
						isSucc ? ThemeDownloadEvent.SUCCESS : ThemeDownloadEvent.FAILURE,
						url));
	}

	private void ensureGifFolder() {
		File file = new File(getGifFolder());
		if (!file.exists()) {
			file.mkdir();
		}
	}

	private boolean isGifDownloaded(String gifName) {
		File gifFile = new File(getGifFile(gifName));
		return gifFile.exists();
	}

	private void downloadFile(final String url) {
		if (TextUtils.isEmpty(url))
			return;
		// Only the three known URLs pass this check, which also keeps the next get from unboxing a
		// null.
		if (!gifUrls.contains(url))
			return;
		if (downloadingState.get(url))
			return;

		// A new client is built for each download, with 30-second connect and read timeouts.
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();

		Request request = new Request.Builder().url(url)
				.build();

		Call call = client.newCall(request);

		// Marking before enqueue makes a second call for the same URL return early while this
		// request runs.
		downloadingState.put(url, true);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// The URL is read back from the request rather than taken from the outer
				// parameter.
				String url = call.request().url().toString();
				downloadingState.put(url, false);

				EventBus.getDefault()
						.post(new ThemeDownloadEvent(ThemeDownloadEvent.FAILURE,
								url));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String url = call.request().url().toString();
				downloadingState.put(url, false);
				saveGif(url, response);

			}
		});
	}

	/**
	 * Returns true as soon as any of the three files is absent on disk.
	 */
	private boolean hasMissingGif() {
		for (String gifName : nameToUrl.keySet()) {
			if (!isGifDownloaded(gifName)) {
				return true;
			}
		}
		return false;
	}

	public static GifDownloadManager getInstance() {
		synchronized (GifDownloadManager.class) {
			if (instance == null) {
				instance = new GifDownloadManager();
			}
		}
		return instance;
	}

	/**
	 * The download runs on TaskScheduler rather than on the caller's thread.
	 */
	public void downloadGif(final String url) {
		TaskScheduler.run(new Runnable() {
			public void run() {
				downloadFile(url);
			}
		});
	}

	/**
	 * For a type other than 8, 9 or 11 the name is null, and the concatenation yields a path
	 * ending in "null.gif".
	 */
	public String gifLocalPath(int gifType) {
		return getGifFile(typeToName.get(gifType));
	}

	/**
	 * Returns null for a type other than 8, 9 or 11.
	 */
	public String gifType2Uri(int gifType) {
		String gifName = typeToName.get(gifType);
		return nameToUrl.get(gifName);
	}

	/**
	 * Returns early when all three files exist. Otherwise it queues every missing URL and
	 * downloads them in one scheduled task. downloadFile's in-flight check skips any that are
	 * already running.
	 */
	public void tryBatchDownload() {
		if (!hasMissingGif()) {
			return;
		}

		for (String gifName : nameToUrl.keySet()) {
			if (!isGifDownloaded(gifName)) {
				pendingDownloads.add(nameToUrl.get(gifName));
			}
		}

		if (pendingDownloads.size() != 0) {
			TaskScheduler.run(new Runnable() {
				public void run() {
					for (String url : pendingDownloads) {
						downloadFile(url);
					}
				}
			});
		}
	}
}
