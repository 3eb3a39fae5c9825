/*
 * Re-runs init on each configured Reloadable in list order and logs start and completion. A null
 * list simply reloads nothing.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.Reloadable;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Reloads the configured reloadables by calling their init method.</p>
 *
 */
public class CacheReloader {
  private static final Log log = LogFactory.getLog(CacheReloader.class);
  private List<Reloadable> reloadables;

  public void reload() {
    log.info("start to reload ...");
    if (reloadables != null) {
      for (Reloadable r : reloadables) {
        if (log.isDebugEnabled()) { log.debug("reloading - " + r.getClass()); }
        // Each init is isolated so one failing entry is logged and the remaining entries are still
        // reloaded.
        try {
          r.init();
        }
        catch (Exception e) {
          log.error("failed to reload - " + r, e);
        }
      }
    }
    log.info("Reload completed~!");
  }

  public List<Reloadable> getReloadables() {
    return reloadables;
  }

  public void setReloadables(List<Reloadable> reloadables) {
    this.reloadables = reloadables;
  }

}
