// Stand-in for the Youku player SDK's network task: the player hands it a request and takes the result.
package com.youku.upsplayer.network;

import com.youku.upsplayer.data.GetInfoResult;
import com.youku.upsplayer.data.RequestData;

public interface INetworkTask {
    GetInfoResult getData(RequestData data);
}
