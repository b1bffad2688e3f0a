/*
 * Handles the HTTP reply to a request for one server's connection details and either starts the
 * VPN or falls over to the next server. Each instance carries that server's position, the total
 * server count, its address and its VPN type. Every failure path follows one pattern. While
 * serverIndex is below serversLength - 1, it reports an error code with the address, advances the
 * fragment's server index, calls getConnection again and shows a toast; on the last server it
 * instead posts showConnectionError to the UI thread. The codes are 0 for a "full" reply, 1 for a
 * non-2xx status or an "error" reply, 2 for an unparseable reply and 3 for a network failure.
 */
package com.fast.free.great.vpn.home;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

class ConnectionDetailsCallback implements Callback {
    final HomeFragment homeFragment;
    final int serverIndex;
    final int serversLength;
    final String address;
    final String vpnType;

    ConnectionDetailsCallback(final HomeFragment homeFragment, final int serverIndex, final int serversLength, final String address,final String vpnType) {
        this.homeFragment = homeFragment;
        this.serverIndex = serverIndex;
        this.serversLength = serversLength;
        this.address = address;
        this.vpnType=vpnType;
    }


    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        e.printStackTrace();
        try {
            // With serversLength 5, indices 0 to 3 move on (index 3 becomes 4), while index 4 is
            // the last and ends with an error.
            if (serverIndex < serversLength - 1){
                int ec=3;
                homeFragment.reportError(ec,address);
                homeFragment.update_server_index(serverIndex+1);
                homeFragment.getConnection();
                homeFragment.showToast("Failed,Going to next server,please wait...!");

            }
            else {
                // OkHttp delivers callbacks on a background thread, so the error view is posted to
                // the UI thread.
                homeFragment.getActivity().runOnUiThread(()->
                        homeFragment.showConnectionError(3)
                );

            }

        } catch (Exception err) {

            // If the branch above throws, for instance because getActivity() returns null, this
            // path reports code 3 and advances anyway, without checking whether this was the last
            // server.
            int ec=3;
            homeFragment.reportError(ec,address);
            homeFragment.update_server_index(serverIndex+1);
            homeFragment.getConnection();
            homeFragment.showToast("Failed,Going to next server,please wait...!");
            err.printStackTrace();
        }
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The response is closed here because its body is never read on this path.
            response.close();
            if (serverIndex < serversLength - 1){
                int ec=1;
                homeFragment.reportError(ec,address);
                homeFragment.update_server_index(serverIndex+1);
                homeFragment.getConnection();
                homeFragment.showToast("Failed,Going to next server,please wait...!");

            }
            else {
                homeFragment.getActivity().runOnUiThread(()->
                        homeFragment.showConnectionError(1)
                );
            }
        } else {
            String responseStr = "";
            try {
                // string() reads and closes the body. If it throws, responseStr stays empty,
                // matches neither "full" nor "error", and the JSON parse below then fails into the
                // code 2 path.
                responseStr = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // "full" is matched ignoring case, while "error" in the next check must match exactly.
            if (responseStr.equalsIgnoreCase("full")) {
                if (serverIndex < serversLength - 1){

                    int ec=0;
                    homeFragment.reportError(ec,address);
                    homeFragment.update_server_index(serverIndex + 1);
                    homeFragment.getConnection();
                    homeFragment.showToast("Failed,Going to next server,please wait...!");
                } else {
                    homeFragment.getActivity().runOnUiThread(()->
                            homeFragment.showConnectionError(0)
                    );
                }

            } else if(responseStr.equals("error")){
                if (serverIndex < serversLength - 1){

                    int ec=1;
                    homeFragment.reportError(ec,address);
                    homeFragment.update_server_index(serverIndex + 1);
                    homeFragment.getConnection();
                    homeFragment.showToast("Failed,Going to next server,please wait...!");
                } else {
                    homeFragment.getActivity().runOnUiThread(()->
                            homeFragment.showConnectionError(1)
                    );
                }

            }
            else {
                try {


                    // A successful reply must be a JSON object with the string fields
                    // "connection", "username" and "password"; a missing field throws and takes
                    // the code 2 path.
                    JSONObject jsonObj = new JSONObject(responseStr);

                    String connection = jsonObj.getString("connection");
                    String username = jsonObj.getString("username");
                    String password = jsonObj.getString("password");



                    // The credentials are passed along with the index and VPN type this callback
                    // was created with.
                    homeFragment.startVpn(connection,username,password,serverIndex,vpnType);

                } catch (Exception e) {
                    if (serverIndex < serversLength - 1){

                        int ec=2;
                        homeFragment.reportError(ec,address);
                        homeFragment.update_server_index(serverIndex + 1);
                        homeFragment.getConnection();
                        homeFragment.showToast("Failed,Going to next server,please wait...!");
                    }else {
                        homeFragment.getActivity().runOnUiThread(()-> homeFragment.showConnectionError(2));
                    }
                    e.printStackTrace();

                }
            }
        }

    }



}
