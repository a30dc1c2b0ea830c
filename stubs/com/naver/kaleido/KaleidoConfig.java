package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's global settings. The environment ("real" in release
 * builds) names the set of workspaces a client joins, so data of one environment is never seen in
 * another.
 */
public class KaleidoConfig {

    private static String environment = "";

    public static void setEnvironment(String environment) {
        KaleidoConfig.environment = environment;
    }

    static String getEnvironment() {
        return environment;
    }
}
