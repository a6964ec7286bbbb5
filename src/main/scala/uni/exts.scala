package uni

object pathExts:
  type Path = java.nio.file.Path
  def asPath(s: String): Path = Paths.get(s)
  def isFile(p: Path): Boolean = java.nio.file.Files.isRegularFile(p)
  /** The path's text with '/' */
  def posx(p: Path): String = stringExts.normalizePosix(p.toString)

object stringExts:
  def normalizePosix(s: String): String = s.replace('\\', '/')

object helpers:
  /** x rounded half up to the given number of decimal places */
  def round(x: Double, places: Int = 0): Double =
    BigDecimal(x).setScale(places, BigDecimal.RoundingMode.HALF_UP).toDouble
  /** an absolute posix path, with no drive letter or backslash, as MSYS2 and Cygwin take them */
  def isValidMsysPath(s: String): Boolean = s.startsWith("/") && !s.contains(':') && !s.contains('\\')
