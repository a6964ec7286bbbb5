package uni.io

/** The POSIX cksum: the CRC that the `cksum` command prints, and the byte count. */
object Cksum:
  private val table = Array.tabulate(256) { i =>
    (0 until 8).foldLeft(i << 24)((c, _) => if c < 0 then (c << 1) ^ 0x04c11db7 else c << 1)
  }

  def cksum(bytes: Array[Byte]): (Long, Long) = cksum(bytes.iterator)

  def cksum(bytes: Iterator[Byte]): (Long, Long) =
    var crc = 0
    var count = 0L
    def add(b: Int): Unit = crc = (crc << 8) ^ table(((crc >>> 24) ^ b) & 0xff)
    bytes.foreach { b => add(b); count += 1 }
    // the length follows the data, its low byte first, without zero bytes at the end
    var n = count
    while n != 0 do
      add((n & 0xff).toInt)
      n >>>= 8
    (~crc & 0xffffffffL, count)
