// Stand-in for the channel SDK's account listener (a sign-in service, not served by any registry).
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {
    void onAccountLogout();
}
