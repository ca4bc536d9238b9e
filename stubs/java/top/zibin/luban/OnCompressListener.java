// Stand-in for the image compression library's callback (top.zibin.luban.OnCompressListener); its
// methods run on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
