package com.norridex.common.utils.io;

import java.io.File;

/**
 * 파일의 변경을 검사<br>
 * <p>
 * <blockquote><pre>
 *     FileWatcher fw = new FileWatcher( TEST_FILE)
 *     {
 *         protected void onFileChange()
 *         {
 *             SMDXDebug.debug(toString("File changed  "));
 *         }
 *     };
 * </pre></blockquote>
 */
public abstract class FileWatcher extends Thread
{

    public static final long DEFAULT_DELAY = 60000; // 60초에 한번씩 검사

    protected File file;
    protected long delay = DEFAULT_DELAY;

    private long lastModified;

    private volatile boolean interrupted = false; // Halt the thread .

    /**
     * Constructor.
     */
    protected FileWatcher(File file)
    {
        this.file = file;

        if (this.file != null)
        {
            // The baseline is taken here, so only changes made after construction fire
            // onFileChange; a missing file gives 0, so its later appearance is reported.
            this.lastModified = file.lastModified();
        }
        else
        {
            this.lastModified = 0;
        }
        // Daemon, so a running watcher never keeps the JVM alive on its own.
        setDaemon(true);
    }

    /**
     * Sets the Delay attribute to change the delay of checking file modification.
     *
     * @param delay The new Delay value
     */
    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    protected abstract void onFileChange();

    protected void check()
    {
        try
        {
            if (this.file.exists())
            {
                long l = this.file.lastModified();
                // Only a strictly newer timestamp fires; a deleted file is skipped until it exists
                // again.
                if (l > this.lastModified)
                {
                    this.lastModified = l;
                    onFileChange();
                }
            }
        }
        catch (SecurityException e)
        {
            // Denied access stops the loop at its next pass.
            interrupted = true;
        }
    }

    public void halt()
    {
        interrupted = true;
    }

    public void run()
    {
        while (true)
        {
            // halt() is seen only here, so one more check may run after it.
            if (interrupted)
            {
                return;
            }

            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
            }

            check();
        }
    }

}
