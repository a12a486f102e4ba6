// Stand-in for Play in-app review (play.core.review.ReviewManagerFactory): there is no store
// here, so every review request and launch is a task that has already succeeded.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Unlike Play in-app review, whose request can fail, for example where no Play
                // Store is present, this stub hands back a task that has already succeeded.
                return new Succeeded<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Succeeded<>(null);
            }
        };
    }

    private static final class Succeeded<ResultT> extends Task<ResultT> {
        private final ResultT result;

        Succeeded(ResultT result) {
            this.result = result;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public ResultT getResult() {
            return result;
        }

        @Override
        public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
            // Never fails: the listener is not called.
            return this;
        }
    }
}
