// Stand-in for the channel SDK's result callback (a sign-in and billing service, not served by any registry).
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject json);
}
