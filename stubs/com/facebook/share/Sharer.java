// Stand-in (not the real library) for com.facebook.share.Sharer of the Facebook Android SDK 4.x.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        /** Used by tests to make the answer of the stand-in ShareDialog. */
        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
