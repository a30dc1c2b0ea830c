/*
 * Holds three fixed ServerInfo settings for release, stage and dev, each giving a label, a second
 * value that is null for release and "-" otherwise, and three host names.
 */
package app.upload;

import net.jalvovia.model.ServerInfo;

/**
 * sos server 환경 설정 정보입니다.
 */
public final class ServerEnvironments {
	public static final ServerInfo release = new ServerInfo(
			"RELEASE",
			null,
			"storage.example",
			"media.example",
			"video.example");

	public static final ServerInfo stage = new ServerInfo(
			"STAGE",
			"-",
			"stage.storage.example",
			"stage-media.example",
			"stage-video.example");

	public static final ServerInfo dev = new ServerInfo(
			"DEV",
			"-",
			"dev.storage.example",
			"test-media.example",
			"test-video.example");
}
