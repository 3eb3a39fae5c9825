/*
 * Loads the application's version and build time from the classpath resource build_info.properties
 * and decides whether the version should be displayed, based on the global configuration map. init
 * runs after construction and again whenever a reloader calls it. Each run overwrites the fields
 * it manages, and any load failure is logged rather than thrown.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.Reloadable;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildInfo implements Reloadable {
  public static final String BUILD_INFO = "build_info.properties";
  public static final String KEY_DISPLAY_FLAG = "DISPLAY_APP_VERSION_FLAG";

  private static Log log = LogFactory.getLog(BuildInfo.class);
  private String version;
  private String buildTime;
  private boolean displayVersionInfo;
  private GlobalConfigParameterLoader globalConfigParameterLoader;

  @Override
  @PostConstruct
  public void init() {
    InputStream in = null;

    // Any failure here is caught and logged, so version and buildTime keep whatever they held
    // before. A missing resource gives a null stream, which load rejects. Because of this, init
    // never fails because of the build file.
    try {
      Properties props = new Properties();
      in = Thread.currentThread().getContextClassLoader().getResourceAsStream(BUILD_INFO);
      props.load(in);
      version = props.getProperty("version");
      buildTime = props.getProperty("buildTime");
    }
    catch (Exception e) {
      log.error("failed to load resource - " + BUILD_INFO, e);
    }
    finally {
      // The close sits in finally so the stream is released on both the success and failure paths;
      // a close error is only warned about.
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
        log.warn("close inputstream failed.", e);
      }
    }

    // get the global config flag
    if (globalConfigParameterLoader != null) {
      // The flag is only touched when both the loader and its map exist, so otherwise a value set
      // through setDisplayVersionInfo or by an earlier init survives.
      Map parms = globalConfigParameterLoader.getGlobalConfigParameterValueMap();
      if (parms != null) {
        // Only the exact string "Y" turns display on. "y", "N" or a missing key all yield false,
        // and calling equals on the literal keeps a null entry safe.
        displayVersionInfo = "Y".equals(parms.get(KEY_DISPLAY_FLAG));
      }
    }

    if (log.isInfoEnabled()) {
      log.info("Version:       " + version);
      log.info("buildTime:     " + buildTime);
    }

  }

  @Override
  public String toString() {
    // Produces, for example, " version: 1.2, displayVersionInfo: false, buildTime: null" when no
    // build time was loaded.
    StringBuffer sb = new StringBuffer()
    .append(" version: ").append(version)
    .append(", displayVersionInfo: ").append(displayVersionInfo)
    .append(", buildTime: ").append(buildTime);
    return sb.toString();
  }

  public boolean isDisplayVersionInfo() {
    return displayVersionInfo;
  }

  public void setDisplayVersionInfo(boolean displayVersionInfo) {
    this.displayVersionInfo = displayVersionInfo;
  }

  public GlobalConfigParameterLoader getGlobalConfigParameterLoader() {
    return globalConfigParameterLoader;
  }

  public void setGlobalConfigParameterLoader(
      GlobalConfigParameterLoader globalConfigParameterLoader) {
    this.globalConfigParameterLoader = globalConfigParameterLoader;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getBuildTime() {
    return buildTime;
  }

  public void setBuildTime(String buildTime) {
    this.buildTime = buildTime;
  }

}
