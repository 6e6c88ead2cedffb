package com.melneTo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/*
  分离接口返回结果类
 */
public class TransferResponse extends TransferBaseResponse implements Closeable {

    boolean disposed = false;
    private InputStream stream;

    @Override
    public void close() throws IOException {
        close(true);
    }

    /**
     * Runs at most once, because disposed stops repeat calls. An IOException during close is
     * printed and the object is still marked disposed.
     */
    protected void close(boolean disposing) {/*处理流的资源释放*/
        if (this.disposed) {
            return;
        }

        if (disposing) {
            if (this.getStream() != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.disposed = true;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

}
