/*
 * Entry point of the MIDlet. It shares one SessionConfig with the AppRunner, and the config's
 * status field tracks the lifecycle: 1 active, 3 suspended, 0 shutting down. The first startApp
 * creates the config and the runner. Later starts only mark the session active again. awaitReady
 * asks the platform to resume, then polls every 300 ms until status is back to 1.
 */
package com.valtetor.eMSNLite.Main;

import platform.ScreenFactory;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppRunner;
import unnamed.SessionConfig;

public class MSN
                extends MIDlet
{
    private SessionConfig config;
    private boolean started;

    public void initialize() {
        this.config = new SessionConfig();
        this.config.status = 1; //active
        new AppRunner(this, this.config, Display.getDisplay(this));
    }

    public void resume() {
        // started separates the first launch from a resume after pauseApp, so the runner is built
        // only once.
        if (!this.started) {
            this.started = true;
            initialize();
        }
        else {
            this.config.status = 1; //active
        }
    }

    public void pauseApp()
    {
        this.config.status = 3; //suspended
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        this.config.status = 0; //shutting down
        ScreenFactory.exit(4);
    }

    public final void awaitReady() {
        resumeRequest();
        while (this.config.status != 1) //wait until active again
        {
            try {
                Thread.sleep(300L);
            }
            catch (Exception ex) {
            }
        }
    }
    public void startApp() {
        resume();
    }

    public MSN() {
        // Registers the instance before the platform makes any lifecycle call.
        ScreenFactory.midlet= this;
    }
    }
