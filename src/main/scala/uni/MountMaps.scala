package uni

/**
 * @param win2posix lowercase windows path to posix paths
 * @param posix2win posix path to windows path
 */
case class MountMaps(cygdrive: String, win2posix: LcLookupMap[Seq[String]], posix2win: LcLookupMap[String] ) {
  /**
   * Windows path mounted at "/", or empty when nothing is mounted there.
   */
  val msysRoot = posix2win.getOrElse("/", "")
}
