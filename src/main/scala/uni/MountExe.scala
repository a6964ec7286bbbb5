package uni

import java.nio.file._

object MountExe {
  /** guess where mount.exe is installed if PATH doesn't have it */
  val defaultMsysRoot = "C:/msys64"
  private val defaultMountExe = s"${defaultMsysRoot}/usr/bin/mount.exe"
  private lazy val mountExe = {
    if (!isWin) ""
    else {
      // The first where.exe match wins, then the default install if it exists.
      run("where.exe", "mount.exe").lines().headOption.getOrElse {
        val p = java.nio.file.Paths.get(defaultMountExe)
        if (Files.exists(p)) defaultMountExe else ""
      }
    }
  }
  /** output from running mount.exe */
  def lines = {
    // Empty means non-Windows or not found, so no lines.
    if(mountExe.nonEmpty) Proc.lazyLines(mountExe) else Nil
  }
}
