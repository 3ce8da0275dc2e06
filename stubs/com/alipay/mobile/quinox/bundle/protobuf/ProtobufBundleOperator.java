// Stand-in for the quinox protobuf bundle config reader (host framework): the older list, <plugins>/bundles.pb.cfg,
// in the same "name=location" lines.
package com.alipay.mobile.quinox.bundle.protobuf;

import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;

import java.io.File;

public class ProtobufBundleOperator extends ByteDataBundleOperator {
    public ProtobufBundleOperator(File pluginsDir, String version) { super(pluginsDir, version); }

    @Override
    protected String cfgName() { return "bundles.pb.cfg"; }
}
