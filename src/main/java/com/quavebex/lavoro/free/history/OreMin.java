package com.quavebex.lavoro.free.history;

/**
 * Only the minutes are normalized. The hours are left as they are and can go negative after
 * decOre.
 */
public class OreMin {
  public int ore;
  public int minuti;

  // Somma: minuti non dovrebbero mai essere > 59, se >=60: ore++, min-=60
  public void addOre(OreMin oreMinuti) {
    ore += oreMinuti.ore;
    minuti += oreMinuti.minuti;
    while (minuti>=60) {
      ore++;
      minuti -=60;
    }
  }
  /**
   * Does the same carry as addOre(OreMin) for plain values.
   */
  public void addOre(int ore, int minuti) {
    this.ore += ore;
    this.minuti += minuti;
    while (this.minuti>=60) {
      this.ore++;
      this.minuti -=60;
    }
  }

  // Differenza: minuti non dovrebbero mai essere negativi, se <0: ore--, min+=60
  public void decOre(OreMin oreMinuti) {
    ore -= oreMinuti.ore;
    minuti -= oreMinuti.minuti;
    while (minuti<0) {
      ore--;
      minuti +=60;
    }
  }
  public void decOre(int ore, int minuti) {
    this.ore -= ore;
    this.minuti -= minuti;
    while (this.minuti<0) {
      this.ore--;
      this.minuti +=60;
    }
  }
}
