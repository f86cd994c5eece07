package unnamed;

import java.util.Vector;

/**
 * HTTP request queue: runs its ServerRequests one after another on a worker thread that ends
 * when the queue is empty.
 */
public class RequestQueue implements Runnable {
    public Thread handler;
    private final Vector requests = new Vector();

    public void setHandler(Thread worker) {
        handler = worker;
    }

    public synchronized void submit(ServerRequest request) {
        requests.addElement(request);
        // A worker starts only if none is running; requests run in submit order.
        if (handler == null) {
            handler = new Thread(this);
            handler.start();
        }
    }

    public void run() {
        while (true) {
            ServerRequest request;
            synchronized (this) {
                if (requests.isEmpty()) {
                    // Cleared under the lock submit takes, so a later submit starts a new worker.
                    handler = null;
                    return;
                }
                request = (ServerRequest) requests.elementAt(0);
                requests.removeElementAt(0);
            }
            // Runs outside the lock so submit is not held up by a slow request.
            request.run();
        }
    }
}
