/*
 * Main game activity for the example. onCreate hands the activity to Yodo1Game and then inits the
 * SDK with the game_key from the basic config. Every later lifecycle, activity result, permission,
 * new intent and configuration callback is forwarded to the matching Yodo1Game method, after the
 * framework's own handler has run. Back presses never finish the activity directly: they go
 * through the SDK's exit dialog, and only its confirm status closes the game.
 */
package com.drateno.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.open.Yodo1Game;

/**
 * The example game's main activity, which SplashActivity starts (config key mainClassName). Like a
 * game, it starts the SDK with its game key and hands the SDK every lifecycle call.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Yodo1Game.onCreate runs before initSDK, so the SDK has the activity before init starts
        // the online config fetch.
        Yodo1Game.onCreate(this);
        Yodo1Game.initSDK(this, YPropertiesUtils.getInstance().getBasicConfigValue("game_key"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Yodo1Game.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Yodo1Game.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Yodo1Game.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Yodo1Game.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Yodo1Game.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Yodo1Game.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Yodo1Game.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Yodo1Game.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same request code and arrays the framework delivered are passed on unchanged.
        Yodo1Game.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach the SDK only because of this forward.
        Yodo1Game.onActivityConfigChange(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, since the framework's default would finish the
        // activity at once and skip the exit dialog.
        Yodo1Game.onBackPressed(this);
        // Like a game, it asks through the SDK's exit dialog whether to quit; 1 is a confirm.
        Yodo1Game.exit(this, (status, code, params) -> {
            // Any other status, such as a cancel, leaves the game running.
            if (status == 1) {
                finish();
            }
        });
    }
}
