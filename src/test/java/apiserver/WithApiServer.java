package apiserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;

/**
 * A test class whose tests share one replacement API server: started before the first of them,
 * stopped after the last.
 */
public abstract class WithApiServer {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ApiServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
