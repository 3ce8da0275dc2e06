package com.jaltetia.zhixiaole;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;

import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The mini-program container's step:
 * <pre>
 * jsapi ACTION {json}             the top mini app's page calls the app's bridge, as its script would
 * </pre>
 * The step waits a little for the answer (bridge work off the main thread answering meanwhile); an answer that comes
 * later, as a payment's does, is printed after the step it came in.
 */
class ContainerSteps implements StepRunner.Steps {

    private final Queue<JSONObject> answers = new ConcurrentLinkedQueue<>();

    @Override
    public boolean step(StepRunner run, String verb, String rest) throws Exception {
        if (!verb.equals("jsapi")) {
            return false;
        }
        String[] args = rest.split("\\s+", 2);
        Stack<App> apps = MriverApp.getAppStack();
        if (apps.isEmpty()) {
            run.out.println("  no mini app is running");
            return true;
        }
        JSONObject params = args.length > 1 ? JSON.parseObject(args[1]) : new JSONObject();
        MriverEngine.sendToNative(apps.peek(), args[0], params, answers::add);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            run.settle();
        }
        if (answers.isEmpty()) {
            run.out.println("  jsapi: no answer yet");
        }
        report(run);
        return true;
    }

    @Override
    public void report(StepRunner run) {
        for (JSONObject answer = answers.poll(); answer != null; answer = answers.poll()) {
            run.out.println("  jsapi answer: " + answer);
        }
    }
}
