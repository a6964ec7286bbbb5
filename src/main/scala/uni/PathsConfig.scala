package uni

import java.net.URI
import java.nio.file.Path

/** A lookup whose path keys ignore case, as Windows paths do. */
class LcLookupMap[T](entries: Iterable[(String, T)]):
  private val map = entries.map((k, v) => k.toLowerCase -> v).toMap
  def get(key: String): Option[T] = map.get(key.toLowerCase)
  def getOrElse(key: String, default: => T): T = get(key).getOrElse(default)

/** Paths read through a mount table, as mount.exe prints it, and the user's home for `~`. */
abstract class PathsConfig(mountLines: Seq[String], user: UserInfo):
  private val mounts: Seq[(String, String)] = mountLines.collect {
    case s"$win on $posix type $_" => (normalizePosix(win), posix)
  }
  /** The prefix the drive letters hang under: "/" or "/cygdrive". */
  private val cygdrive = mounts.collectFirst {
    case (win, posix) if win.matches("[A-Za-z]:") => posix.dropRight(2) match { case "" => "/"; case p => p }
  }.getOrElse("/")
  private val drive = s"${cygdrive.stripSuffix("/")}/([A-Za-z])(/.*)?".r
  val mountMaps = MountMaps(cygdrive,
    LcLookupMap(mounts.groupMap(_._1)(_._2)), LcLookupMap(mounts.map(_.swap)))

  def msysRoot: String = mountMaps.msysRoot

  /** A `~` becomes the home; with mount lines a posix path becomes its Windows form. */
  private def translate(s: String): String =
    val p = if s == "~" || s.startsWith("~/") then user.home + s.drop(1) else s
    if mounts.isEmpty || !isValidMsysPath(p) then p
    else p match
      case drive(d, rest) => s"${d.toUpperCase}:${Option(rest).getOrElse("/")}"
      case _ =>
        // the longest mounted prefix wins: the path itself, then each parent up to "/"
        val prefixes = p +: p.indices.reverse.filter(p(_) == '/').map(i => p.take(i max 1))
        prefixes.view.flatMap(q => mountMaps.posix2win.get(q).map(_.stripSuffix("/") + (if q == "/" then p else p.drop(q.length))))
          .headOption.getOrElse(p)

  def get(first: String, more: String*): Path = java.nio.file.Paths.get(translate(first), more*)
  def get(uri: URI): Path = java.nio.file.Paths.get(uri)

object DefaultPathsConfig extends PathsConfig(MountExe.lines, realUser)

class SyntheticPathsConfig(mountLines: Seq[String], testUser: UserInfo) extends PathsConfig(mountLines, testUser)
