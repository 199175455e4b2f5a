/*
 * Runs a step-by-step network diagnosis and hands the finished report, as a JSON string, to the
 * context, which must implement ReportSink. start keeps the context and starts a NetworkMonitor
 * with a NetworkStateListener attached. nextStep moves a shared state counter from 0 to 4: it
 * records device and DNS details and starts a ping probe, passes straight on through advance,
 * requests the real IP from the configured server, then cancels that task and submits. reportIps
 * adds addresses to the same shared report.
 */
package com.xiaomi.diagnosis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.diagnosis.ReportSink;
import com.xiaomi.diagnosis.ConfigManager;
import com.xiaomi.diagnosis.util.DeviceIds;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkDiagnoser
{
  /**
   * Created on the first getInstance call, then returned to every later caller.
   */
  private static NetworkDiagnoser instance;

  private static String baseUrl;

  private Context context;

  RealIpTask ipFetchTask;
  private NetworkStateListener listener;
  private NetworkMonitor monitor;
  public static NetworkDiagnoser getInstance()
  {
    if (instance == null)
      instance = new NetworkDiagnoser();
    return instance;
  }

  Object lock = new Object();
  /**
   * 0 before any step, 4 once the report has been submitted.
   */
  int state = 0;

  DiagnosisReport reportBuilder = new DiagnosisReport();
  Handler handler = new DiagnoserHandler(this);

  // Each call moves the diagnosis on by one step; step 4 submits the report.
  void nextStep()
  {
    if (!ConfigManager.getInstance().isEnabled()) {
      return;
    }
    // Each case sets the new state before its work, so a nested call lands on the next case; for
    // example, from 1 the state becomes 2, advance calls nextStep again, and that call sets 3 and
    // fetches the real IP.
    switch (this.state) {
    case 0:
      this.state = 1;
      reportDeviceInfo();
      if (this.reportBuilder != null)
        requestPing();
      break;
    case 1:
      this.state = 2;
      advance();
      break;
    case 2:
      this.state = 3;
      fetchRealIp();
      break;
    case 3:
      this.state = 4;
      // Relies on case 2 having created ipFetchTask.
      this.ipFetchTask.cancel(true);
      this.ipFetchTask = null;
      submitResults();
    }
  }

  private void submitResults()
  {
    // Only state 4 submits; a context that is not a ReportSink throws ClassCastException.
    if ((this.state == 4) && (this.reportBuilder != null)) {
      String localString = this.reportBuilder.build().toJson().toString();
      ((ReportSink)context).onReport(localString);
    }
  }

  private void advance()
  {
    nextStep();
  }

  private void fetchRealIp() {
    this.ipFetchTask = new RealIpTask(this);
    baseUrl = ConfigManager.getInstance().getServerUrl();

    // The request URL is the configured server URL with /api/v2/realip appended.
    StringBuffer sb = new StringBuffer(baseUrl);
    sb.append("/api/v2/realip");
    String[] urls = new String[1];
    urls[0] = sb.toString();
    this.ipFetchTask.execute(urls);
    return;
  }

  private void requestPing() {
    NetworkProbe.start(this.context, this.handler, 0);
  }

  private void reportDeviceInfo()
  {
    String localString = NetUtils.getNetworkName(this.context);
    String json2 = NetUtils.getDnsServer(this.context, 2);
    String json1 = NetUtils.getDnsServer(this.context, 1);
    // Device fields are written only when the network name and both DNS lookups are non-null.
    if ((localString != null) && (json2 != null) && (json1 != null) && (this.reportBuilder != null))
      reportBuilder.setModel(Build.MODEL)
              .setDeviceId(DeviceIds.getDeviceId())
              .setNetworkName(localString)
              .setDns2(json2)
              .setDns1(json1)
              .setAppVersion(BuildInfo.getAppVersion())
              .setSdkVersion(BuildInfo.getSdkVersion());
  }

  // Stores the collected addresses in the report, leaving out the gateway, then moves on.
  private void reportIps(HashMap map) {
    if (map == null) {
      return;
    }
    String s = NetUtils.getLocalIp(this.context);
    if ((reportBuilder != null) && (s != null)) {
      reportBuilder.setLocalIp(s);
      // The local address's map value is stored as its info.
      if (map.containsKey(s))
        reportBuilder.setLocalIpInfo((String)map.get(s));
    }
    s = NetUtils.getGatewayIp(this.context);
    // The gateway is dropped so it never appears in the address list.
    if ((s != null) && (map.containsKey(s))) {
      map.remove(s);
    }
    // Advances only if addresses remain; a map holding just the gateway stops the diagnosis here.
    if ((reportBuilder != null) && (map.size() > 0)) {
      reportBuilder.setAddresses(new ArrayList<String>(map.values()));
      nextStep();
    }
  }

  public void start(Context context)
  {
    this.context = context;
    listener = new NetworkStateListener(this);
    this.monitor = new NetworkMonitor(context);
    this.monitor.start();
    this.monitor.setListener(this.listener);
  }

  public void stop()
  {
    // A repeated call finds monitor null and only clears listener.
    if (this.monitor != null) {
      this.monitor.stop();
      this.monitor.release();
      this.monitor = null;
    }
    this.listener = null;
  }

  public void pause()
  {
    if (this.monitor != null)
      this.monitor.pause();
  }
}
