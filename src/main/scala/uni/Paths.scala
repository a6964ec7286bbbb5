/*
 * Routes every Path lookup through a volatile, swappable config. withMountLines installs a
 * synthetic config built from mount lines and a test user, and resetConfig restores the default.
 */
package uni

import java.net.URI
import java.nio.file._

object Paths {
  def get(first: String, more: String*): Path =
    if(!first.startsWith("file://") || more.nonEmpty) {
      config.get(first, more : _*)
    }
    else get(URI.create(first))

  def get(uri: URI): Path = config.get(uri)    
}

// ============== Paths Configuration ========================

@volatile var config: PathsConfig = DefaultPathsConfig

def shellRoot = config.msysRoot

// backdoor
lazy val realUserName: String = sys.props("user.name")
lazy val realUserHome: String = normalizePosix(sys.props("user.home"))
lazy val realUserDir: String = normalizePosix(sys.props("user.dir"))

/**
 * Built from the JVM's own properties, so it stays unaffected by a test user.
 */
lazy val realUser = UserInfo(realUserName, realUserHome, realUserDir)

// ============== methods to set test config ========================

def withMountLines(mountLines: Seq[String], testUser: UserInfo) = {
  if(verboseUni) print("============== set SyntheticPathsConfig for mountMap["+mountLines.mkString("\n")+"] and testUser ["+testUser+"]")
  // config is volatile, so later Paths calls on every thread see this swap.
  config = new SyntheticPathsConfig(mountLines, testUser)
}
/**
 * Pair with withMountLines so later callers see the default config again.
 */
def resetConfig() = {
  if(verboseUni) print("================ reset SyntheticPathsConfig\n")
  config = DefaultPathsConfig
}
