/*
 * Holds one RPC network measurement as public fields that callers set one by one, then turns it
 * into tracker protobuf objects. Callers fill the fields first and then call toSrpcPb. That method
 * builds an AntTrackerNetworkEventFieldsPB carrying only subType and an AntTrackerNetworkSRPCPB
 * that receives nearly every other field by direct assignment. Numeric fields use wrapper types
 * and start as null, while Boolean flags start as false. An unset flag therefore reaches the
 * protobuf as false, but an unset number reaches it as null.
 */
package app.valtalio;

import com.alipay.anttracker.event.AntTrackerNetworkEventFieldsPB;
import com.alipay.anttracker.network.SRPC.AntTrackerNetworkSRPCPB;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", BundleName = "android-phone-mobilesdk-netsdkextdepend",
        Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class NetworkRpcRecord {
    /**
     * Starts at 2 for each new record until a caller assigns another value.
     */
    public Integer version = 2;
    
    /**
     * Copied only into the event-fields object in toSrpcPb, not into the SRPC object.
     */
    public String subType;
    public String protocol;
    public String targetHost;
    public String targetHostShort;
    public Long cid;
    public String mTag;
    public Integer reqSize;
    public Double rpcAllTime;
    public String qos;
    public Long rpcId;
    public Integer headLen;
    public Integer wuaLen;
    public Double wuaTime;
    public Double utcTime;
    public Double signTime;
    public Integer resSize;
    public String uuid;
    /**
     * Copied into the protobuf field named cip, the one field whose target name differs.
     */
    public String clientIp;
    public Integer uct;
    public Integer dct;
    public Double qoeCur;
    public String error;
    public String networkType;
    public Double airTime;
    public String api;
    public Integer libv;
    
    /**
     * The flags from here on start as false rather than null. The String fields interleaved among
     * them, such as lbs, uErrCode and bizLog, have no initializer and start as null.
     */
    public Boolean result = false;
    public Boolean dgHttp1 = false;
    public Boolean scRPC = false;
    public Boolean prio = false;
    public Boolean ground = false;
    public Boolean tryIPv6 = false;
    public Boolean isSoft = false;
    public Boolean isRetry = false;
    public String  lbs;
    public Boolean onShort = false;
    public String  uErrCode;
    public Boolean fetch = false;
    public Boolean ignErr = false;
    public String  bizLog;
    public Integer hrc;
    public String tag;
    public Boolean cancel = false;
    public Boolean multiMain = false;
    public Boolean localAmnet = false;
    public Integer ipStack;
    public Boolean multiLink = false;
    public Boolean proxy = false;
    public Boolean slen = false;
    public Double trx;
    public Double ttx;
    public Double tmrx;
    public Double tmtx;
    public Double tts;
    public Boolean rCookie = false;
    public Integer gwRs;
    public String url;
    public String channelSelect;
    public String netTunnel;
    public Boolean isZeroRTT = false;
    public Boolean isZeroRTTWork = false;
    public Double psInitTime;
    public Boolean quicSmart = false;
    public Boolean forceRPCV2 = false;
    public Boolean bindCellular = false;
    public String rpcSource;
    public Boolean h2Long = false;
    public Boolean dataEnabled = false;
    
    public Double readTime;
    public Double saTime;
    public Double stalledTime;
    
    public Boolean isNewPro = false;
    public Double aixCost;
    public Integer aixSize;
    
    /**
     * Creates fresh protobuf objects on each call and only reads this record. It can be called
     * again after fields change, and each call builds a new, independent pair.
     */
    public void toSrpcPb() {
        // sms subType
        AntTrackerNetworkEventFieldsPB smsPb = new AntTrackerNetworkEventFieldsPB();
        smsPb.subType = subType;
        
        // srpc pb
        AntTrackerNetworkSRPCPB pb = new AntTrackerNetworkSRPCPB();
        // Each field is copied to the protobuf field of the same name, except clientIp. The order
        // of these assignments carries no meaning, because none of them reads another.
        pb.protocol = protocol;
        pb.targetHost = targetHost;
        pb.cid = cid;
        pb.mTag = mTag;
        pb.reqSize = reqSize;
        pb.rpcAllTime = rpcAllTime;
        pb.qos = qos;
        pb.rpcId = rpcId;
        pb.headLen = headLen;
        pb.wuaLen = wuaLen;
        pb.utcTime = utcTime;
        pb.wuaTime = wuaTime;
        pb.resSize = resSize;
        pb.uuid = uuid;
        pb.result = result;
        pb.cip = clientIp;
        pb.uct = uct;
        pb.dct = dct;
        pb.qoeCur = qoeCur;
        pb.error = error;
        pb.networkType = networkType;
        pb.dgHttp1 = dgHttp1;
        pb.scRPC = scRPC;
        pb.airTime = airTime;
        pb.api = api;
        pb.libv = libv;
        pb.prio = prio;
        pb.ground = ground;
        pb.tryIPv6 = tryIPv6;
        pb.isSoft = isSoft;
        pb.isRetry = isRetry;
        pb.lbs = lbs;
        pb.onShort = onShort;
        pb.targetHostShort = targetHostShort;
        pb.fetch = fetch;
        pb.ignErr = ignErr;
        pb.bizLog = bizLog;
        pb.signTime = signTime;
        pb.hrc = hrc;
        // netAva, cps and supportShortAll are declared further down, but they are ordinary
        // instance fields. They are already initialized when any method runs, so they read false
        // here until assigned.
        pb.netAva = netAva;
        pb.tag = tag;
        pb.cps = cps;
        pb.cancel = cancel;
        pb.multiMain = multiMain;
        pb.localAmnet = localAmnet;
        pb.ipStack = ipStack;
        pb.multiLink = multiLink;
        pb.proxy = proxy;
        pb.slen = slen;
        pb.trx = trx;
        pb.ttx = ttx;
        pb.tmrx = tmrx;
        pb.tmtx = tmtx;
        pb.tts = tts;
        pb.rCookie = rCookie;
        pb.gwRs = gwRs;
        pb.url = url;
        pb.channelSelect = channelSelect;
        pb.netTunnel = netTunnel;
        pb.isZeroRTT = isZeroRTT;
        pb.isZeroRTTWork = isZeroRTTWork;
        pb.psInitTime = psInitTime;
        pb.quicSmart = quicSmart;
        pb.supportShortAll = supportShortAll;
        pb.forceRPCV2 = forceRPCV2;
        pb.bindCellular = bindCellular;
        pb.rpcSource = rpcSource;
        pb.h2Long = h2Long;
        pb.dataEnabled = dataEnabled;
        pb.readTime = readTime;
        pb.saTime = saTime;
        pb.stalledTime = stalledTime;
        pb.isNewPro = isNewPro;
        pb.aixCost = aixCost;
        pb.aixSize = aixSize;
        pb.uErrCode = uErrCode;
    }
    
    /**
     * Initialized at construction together with the fields above, regardless of where they are
     * declared in the class.
     */
    public Boolean cps = false;
    public Boolean netAva = false;
    public Boolean supportShortAll = false;
}
