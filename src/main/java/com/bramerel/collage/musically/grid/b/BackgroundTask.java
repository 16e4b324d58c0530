package com.bramerel.collage.musically.grid.b;

import android.os.AsyncTask;

/**
 * Base of the app's background work: the bitmap loads and the editor's render. It is an
 * AsyncTask, so execute, cancel, isCancelled, getStatus and the callbacks come from there.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
