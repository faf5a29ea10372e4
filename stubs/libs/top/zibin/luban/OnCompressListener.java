// Stand-in for Luban's OnCompressListener (top.zibin:Luban, not served by any registry here)
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /** Called before compression starts, on the main thread. */
    void onStart();

    /** Called with the compressed file, on the main thread. */
    void onSuccess(File file);

    /** Called when the image could not be read or written, on the main thread. */
    void onError(Throwable e);
}
