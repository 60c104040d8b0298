/*
 * A process-wide countdown that posts one message to a Handler after a given number of one-second
 * ticks. start stops any earlier run, sets the limit and begins a java.util.Timer that counts
 * ticks except while paused. When the count reaches the limit, the count resets and message 101
 * with arg1 = 1 is posted. After that post the timer task cancels itself, and stop or
 * releaseInstance ends a run early.
 */
package kr.co.priretec.remonsdk;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.util.Log;

/**
 * x초 타이머 클래스 
 */
public class AdTimer
{
    /**
     * Sent as Message.what, with TIME_LIMIT in arg1, when the countdown reaches its limit.
     */
    public static final int SEND_TIMER_MESSAGE_ID = 101;
    public static final int TIME_LIMIT = 1;
    /**
     * Both the first delay and the period are 1000 ms, so a limit of 10 posts about 10 seconds
     * after start.
     */
    private static final int tickInterval = 1000;
    
    /**
     * Limit in ticks; start replaces it, clamped unless overwrite is true.
     */
    private int time = 10;
    private Timer timer = null;
    private boolean paused = false;
    private int tickCount = 0;    
    private Handler handler = null;
    
    private String tag = AdTimer.class.getName();
    
    private static AdTimer instance = null;
    
    /**
     * 
     * @return AdTimer singleton class
     */
    public static AdTimer getInstance()
    {
        if (instance == null)
        {
            instance = new AdTimer();
        }

        return instance;
    }

    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance.stop();
            instance.setHandler(null);
            instance = null;
        }
    }

    public void start(int time, Handler handler)
    {
    	start(time, handler, false);
    }
    
    /**
     * With overwrite true the limit is taken as given; otherwise setTime clamps it to the refresh
     * interval range.
     */
    public void start(int time, Handler handler, boolean overwrite)
    {
        this.stop();
        
        if(overwrite)
            this.time = time;
        else
            this.setTime(time);
        
        this.setHandler(handler);
        
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Ticks during a pause still fire but are not counted, so a pause lengthens the
                // countdown.
                if (!paused)
                {
                    tickCount += 1;

                    Log.getInstance().i(tag, String.valueOf(tickCount));

                    // If the handler is null at this point, the count resets but the task is not
                    // cancelled, so counting starts over.
                    if (tickCount >= AdTimer.this.time)
                    {
                        tickCount = 0;
                        
                        // Read once, as stop() on another thread may clear the field meanwhile.
                        Handler handler = AdTimer.this.handler;
                        if(handler != null)
                        {
                            Message msg = handler.obtainMessage();
                            msg.what = SEND_TIMER_MESSAGE_ID;
                            msg.arg1 = TIME_LIMIT;
                            handler.sendMessage(msg);
                            
                            // Cancels only this TimerTask; the Timer thread itself ends when
                            // stop() cancels it.
                            cancel();
                        }
                    }
                }
            }
        }, tickInterval, tickInterval);
    }
    
    public void stop()
    {
        tickCount = 0;      
        // The handler is cleared so a tick on the timer thread that has not read it yet cannot
        // post after stop().
        handler = null;
        
        if(timer != null)
        {
            pause();
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Cleared after the cancel, so the next start() ticks again.
        paused = false;
    }
    
    public void pause()
    {
        paused = true;
    }
    
    public void resume()
    {
        paused = false;
    }

    public int getTime()
    {
        return time;
    }

    /**
     * Values below REFRESH_INTERVAL_MIN or above REFRESH_INTERVAL_MAX are replaced by that bound.
     */
    public void setTime(int time)
    {
        if(time < AdConstant.REFRESH_INTERVAL_MIN)
            time = AdConstant.REFRESH_INTERVAL_MIN;
        if(time > AdConstant.REFRESH_INTERVAL_MAX)
            time = AdConstant.REFRESH_INTERVAL_MAX;
        this.time = time;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public final boolean isPause()
    {
        return paused;
    }
    
    
}
