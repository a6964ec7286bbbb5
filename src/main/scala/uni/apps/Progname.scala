/*
 * Prints one labelled line per value describing how this program was launched. Most values come
 * from system properties, and absent source properties show as "?".
 */
package uni.apps
import uni.*

object Progname:
  def main(args: Array[String]) = 
    printf("%-32s: %s\n", "sourcePathRelative"    , sourcePathRelative    )
    printf("%-32s: %s\n", "progName"              , progName              )
    printf("%-32s: %s\n", "progPath"              , progPath     )
    printf("%-32s: %s\n", "sourceName"            , sourceName  )
    printf("%-32s: %s\n", "sourcePath"            , sourcePath         )
    printf("%-32s: %s\n", "mainName"              , mainName           )
    printf("%-32s: %s\n", "progCmnd"              , progCmnd           )

  private def sourceName: String =
    Option(sys.props("scala.source.names")).getOrElse("?")

  def sourcePath: String =
    Option(sys.props("scala.sources")).getOrElse("?")

  private def sourcePathRelative: String = relativePath(sourcePath)

  private def mainName: String = 
    // This drops everything up to the last dot and from the first '$', so uni.apps.Progname$
    // becomes Progname.
    this.getClass.getName.replaceAll(".*[.]", "").replaceAll("[$].*", "")

  /** always use '/' */
  def relativePath(pathstr: String): String =
    // The "?" placeholder from sourcePath passes through rather than being resolved against the
    // working directory.
    if pathstr == "?" then return pathstr
    val p = Paths.get(pathstr)
    userDir
      .relativize(p.toAbsolutePath.normalize)
      .toString
      .replace('\\', '/')

  def userDir: Path =
    Paths.get(sys.props("user.dir")).toAbsolutePath.normalize

  /** java command line first word */
  private def progCmnd: String =
    // Takes the first whitespace-separated word and strips through its last dot, so
    // uni.apps.Progname yields Progname.
    sys.props("sun.java.command")
      .split("""\s+""")(0)
      .replaceAll(".*[.]", "")
