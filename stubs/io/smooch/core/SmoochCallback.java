// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

public interface SmoochCallback<T> {
    void run(Response<T> response);

    /** Either data or, on failure, the error text. */
    class Response<T> {
        private final T data;
        private final String error;

        Response(T data, String error) {
            this.data = data;
            this.error = error;
        }

        public T getData() {
            return data;
        }

        public String getError() {
            return error;
        }
    }
}
